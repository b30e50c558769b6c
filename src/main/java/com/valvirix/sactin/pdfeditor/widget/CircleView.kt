package com.valvirix.sactin.pdfeditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

// A filled circle previewing the pen: its radius follows the stroke width, its colour the pen colour
class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var radius = 10f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

    fun setCircleRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The set radius is halved and capped at half the smaller side, so a value of 20 draws a
        // circle 20 px across that always fits the view.
        val r = minOf(radius / 2f, width / 2f, height / 2f)
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
    }
}
