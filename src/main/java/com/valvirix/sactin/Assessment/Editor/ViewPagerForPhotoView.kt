package com.valvirix.sactin.Assessment.Editor

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

// A ViewPager whose pages zoom: a multi-touch gesture handed over by a page must not crash the pager
class ViewPagerForPhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * A pointer index lost during a zoom raises IllegalArgumentException. The event is then not
     * intercepted and stays with the page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
