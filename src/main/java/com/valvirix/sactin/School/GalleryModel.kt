package com.valvirix.sactin.School

import java.io.Serializable

// Gallery image (GalleryResult); no member is read by any code yet
class GalleryModel : Serializable
