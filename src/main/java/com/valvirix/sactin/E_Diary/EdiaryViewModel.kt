package com.valvirix.sactin.E_Diary

import java.io.Serializable

// Who viewed an e-diary entry (GetTeacherDescriptionViewResult); no member is read by any code yet
class EdiaryViewModel : Serializable
