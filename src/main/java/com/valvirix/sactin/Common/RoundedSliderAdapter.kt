package com.valvirix.sactin.Common

import android.content.Context

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import com.valvirix.sactin.R

/**
 * The pages of the principal's banner slider: one banner image per page, with rounded corners.
 */
class RoundedSliderAdapter(context: Context, sliderItems: ArrayList<BannerModel>) : SliderAdapter(context, sliderItems) {

    override val layout = R.layout.item_slider_rounded
    /**
     * The image is cropped first and then rounded, so the corners are cut from the cropped image
     * as it is shown.
     */
    override val transformation = MultiTransformation(
        CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.common_slider_corner_radius))
    )
}
