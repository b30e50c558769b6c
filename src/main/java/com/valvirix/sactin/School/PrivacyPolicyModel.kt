package com.valvirix.sactin.School

import java.io.Serializable

// Privacy policy text (GetPrivacyPolicyResult); no member is read by any code yet
class PrivacyPolicyModel : Serializable
