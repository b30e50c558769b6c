package com.valvirix.sactin.Exam

import java.io.Serializable

// Academic batch (BatchResult); no member is read by any code yet
class BatchModel : Serializable
