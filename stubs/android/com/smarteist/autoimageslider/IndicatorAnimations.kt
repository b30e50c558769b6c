// Stand-in for the image-slider library com.smarteist.autoimageslider (not served by any registry),
// written from the app's calls.
package com.smarteist.autoimageslider

/** How the page indicator's dots show the current page. */
enum class IndicatorAnimations {
    /** the current page's dot is full size, the others smaller and paler */
    SCALE_DOWN
}
