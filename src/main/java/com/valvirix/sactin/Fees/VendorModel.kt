package com.valvirix.sactin.Fees

import java.io.Serializable

// Fee vendor (FeesModel.vendors); no member is read by any code yet
class VendorModel : Serializable
