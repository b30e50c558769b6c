package com.valvirix.sactin.Feedback

import java.io.Serializable

// One parent feedback (element of PaginatedFeedbackModel.data); no member is read by any code yet
class FeedbackModel : Serializable
