package com.valvirix.sactin.Common

import java.io.Serializable

// Latest app version (GetVersionResult); no member is read by any code yet
class UpdateModel : Serializable
