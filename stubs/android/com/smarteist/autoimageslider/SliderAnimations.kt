// Stand-in for the image-slider library com.smarteist.autoimageslider (not served by any registry),
// written from the app's calls.
package com.smarteist.autoimageslider

import android.view.View

import androidx.viewpager.widget.ViewPager

/** The page transition of a SliderView. */
enum class SliderAnimations(internal val transformer: ViewPager.PageTransformer) {
    /** the pages stay in place and cross-fade */
    FADETRANSFORMATION(ViewPager.PageTransformer { page: View, position: Float ->
        page.translationX = -position * page.width
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f - Math.abs(position)
    })
}
