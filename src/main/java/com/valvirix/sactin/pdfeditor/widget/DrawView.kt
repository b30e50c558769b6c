/*
 * Shows a page image and records freehand strokes over it while the pen is on. A touch-down starts
 * a Stroke whose Paint takes the current width, colour and alpha, and later moves and the lift
 * extend its path. Strokes are drawn after the image in list order. Undo and redo move the newest
 * one between two lists, and getAnnotatedBitmap replays them onto a copy of the page bitmap.
 */
package com.valvirix.sactin.pdfeditor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

// A PDF page (its bitmap) with pen strokes drawn over it while the pen is on; undo, redo, clear.
class DrawView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * The Paint is fixed when the stroke begins, so later setter calls leave strokes already drawn
     * unchanged.
     */
    class Stroke(val path: Path, val paint: Paint)

    private val strokes = ArrayList<Stroke>()
    private val undone = ArrayList<Stroke>()
    private var penOn = false
    private var strokeWidth = 10
    private var alphaValue = 255
    private var color = Color.BLACK

    fun setStrokeWidth(width: Int) {
        strokeWidth = width
    }

    fun setAlphaValue(alpha: Int) {
        alphaValue = alpha
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun setPenOn(penOn: Boolean) {
        this.penOn = penOn
    }

    fun isPenOn(): Boolean = penOn

    fun togglePenHand() {
        penOn = !penOn
    }

    fun undo() {
        if (strokes.isNotEmpty()) undone.add(strokes.removeAt(strokes.size - 1))
        invalidate()
    }

    fun redo() {
        if (undone.isNotEmpty()) strokes.add(undone.removeAt(undone.size - 1))
        invalidate()
    }

    fun clearAll() {
        strokes.clear()
        undone.clear()
        invalidate()
    }

    fun clearCanvas() = clearAll()

    fun strokeCount(): Int = strokes.size

    private fun newPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = this@DrawView.strokeWidth.toFloat()
        color = this@DrawView.color
        // This is set after color, because setting a colour also sets its alpha; in this order
        // alphaValue wins, so 128 draws an opaque colour at half strength.
        alpha = alphaValue
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the whole gesture to the parent views.
        if (!penOn) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                strokes.add(Stroke(Path().apply { moveTo(event.x, event.y) }, newPaint()))
                // Starting a stroke empties undone, so redo only reaches strokes undone since the
                // last new one.
                undone.clear()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> strokes.lastOrNull()?.path?.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
    }

    /** The page's bitmap with the strokes drawn on it, at the page's own size. */
    fun getAnnotatedBitmap(): Bitmap? {
        val page = (drawable as? BitmapDrawable)?.bitmap ?: return null
        val result = page.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        // Maps view coordinates onto the bitmap: a 540×960 view over a 1080×1920 page scales both
        // axes by 2. Before layout, no scaling is applied.
        if (width > 0 && height > 0) canvas.scale(page.width.toFloat() / width, page.height.toFloat() / height)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
        return result
    }
}
