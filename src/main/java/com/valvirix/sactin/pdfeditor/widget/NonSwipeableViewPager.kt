/*
 * A ViewPager whose paging can be switched off. While swipable is false it neither intercepts
 * touches from its pages nor handles them itself, so a drawing gesture on a page is not taken over
 * as a swipe.
 */
package com.valvirix.sactin.pdfeditor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

// The annotation pages: swiping between pages is turned off while the pen draws
class NonSwipeableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var swipable = true

    fun setSwipable(swipable: Boolean) {
        this.swipable = swipable
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return swipable && super.onInterceptTouchEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return swipable && super.onTouchEvent(event)
    }
}
