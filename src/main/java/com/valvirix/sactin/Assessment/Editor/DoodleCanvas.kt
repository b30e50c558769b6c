/*
 * Lets a finger draw strokes over an image. Each touch-down starts a new path and each move
 * extends the latest one; onDraw paints all paths in red over the image. The paths live in memory
 * for the view's lifetime, so strokes stay until the view is gone.
 */
package com.valvirix.sactin.Assessment.Editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

// A page image that can be drawn on with a finger (the viewer turns drawing off with its own touch listener)
class DoodleCanvas @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val paths = ArrayList<Path>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 4f
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Returns true for every event so this view keeps receiving the rest of the gesture.
     * invalidate triggers a redraw after each event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> paths.add(Path().apply { moveTo(event.x, event.y) })
            MotionEvent.ACTION_MOVE -> paths.lastOrNull()?.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // super draws the image first, so the strokes land on top of it.
        super.onDraw(canvas)
        paths.forEach { canvas.drawPath(it, paint) }
    }
}
