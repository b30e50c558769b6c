// Stand-in for com.shopgun.android.zoomlayout.ZoomLayout (the ZoomLayout library is not served):
// a FrameLayout whose content zooms with a two-finger pinch while zooming is allowed.
// Only the members the app calls (setAllowZoom) plus the views' own constructors.
package com.shopgun.android.zoomlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

open class ZoomLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var allowZoom = true
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales the children about their centers only, from 1x to 4x. There is no panning or
            // double-tap zoom as in the library.
            scale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            for (i in 0 until childCount) {
                getChildAt(i).scaleX = scale
                getChildAt(i).scaleY = scale
            }
            return true
        }
    })

    fun setAllowZoom(allowZoom: Boolean) {
        this.allowZoom = allowZoom
    }

    fun isAllowZoom(): Boolean = allowZoom

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = allowZoom && ev.pointerCount > 1

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!allowZoom) return false
        scaleDetector.onTouchEvent(event)
        return true
    }
}
