package com.valvirix.sactin.School

import java.io.Serializable

// Gallery image (GalleryResult): shown by GalleryActivity, full size by PhotoFullPopupWindow
data class GalleryModel(
    val id: Int,
    val title: String?,
    val image: String
) : Serializable
