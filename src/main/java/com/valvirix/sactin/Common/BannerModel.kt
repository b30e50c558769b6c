package com.valvirix.sactin.Common

import java.io.Serializable

// Banner image of the home sliders (BannerResult); image is a full URL (SliderAdapter, RoundedSliderAdapter)
data class BannerModel(
    val image: String?
) : Serializable
