package com.valvirix.sactin.Homework.Teacher

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

// Hands the description preview's touches to the gesture detector (a tap opens the editor)
class DescriptionTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
    /**
     * onTouch never calls performClick, and this annotation silences the lint warning about that.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false leaves the touch unconsumed, so the view still handles it. The detector
        // only watches the events.
        event?.let { gestureDetector.onTouchEvent(it) }
        return false
    }
}
