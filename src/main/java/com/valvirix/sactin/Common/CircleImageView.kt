/*
 * Keeps a Bitmap copy of the current drawable and paints it through a BitmapShader into a circle
 * inside the padding, then strokes the border. Each image setter refreshes the copy, and onDraw
 * makes it if it is missing. The ring lies inside the content area, so a border shrinks the image
 * circle by borderWidth. onDraw does not call super, so ImageView's own drawing is not used.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

import com.valvirix.sactin.R

/**
 * An ImageView that shows its image centre-cropped into a circle, with an optional border
 * (app:civ_border_width, app:civ_border_color).
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    /**
     * Reused on every draw and reset before each use.
     */
    private val shaderMatrix = Matrix()
    /**
     * Cached copy of the drawable; null when there is no drawable or rendering it failed.
     */
    private var bitmap: Bitmap? = null

    /**
     * Ring width in pixels, read from civ_border_width with a default of 0 (no ring); setting it
     * redraws.
     */
    var borderWidth: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var borderColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0)
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0)
            borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.WHITE)
            a.recycle()
        }
        // Set on the superclass only; onDraw does its own centre-crop, so this scale type does not
        // shape the circle.
        super.setScaleType(ScaleType.CENTER_CROP)
        // A drawable given in XML is applied by the superclass constructor. That happens before
        // this class's initializers run and set bitmap back to null, so the drawable is converted
        // again here.
        bitmap = bitmapFrom(drawable)
    }

    /**
     * Each setter converts the new drawable at once and redraws.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        bitmap = bitmapFrom(drawable)
        invalidate()
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        super.setImageResource(resId)
        bitmap = bitmapFrom(drawable)
        invalidate()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        bitmap = bitmapFrom(drawable)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // Padding that takes up the whole view leaves no room, and nothing is drawn.
        if (contentWidth <= 0 || contentHeight <= 0) return

        val cx = paddingLeft + contentWidth / 2f
        val cy = paddingTop + contentHeight / 2f
        val outerRadius = Math.min(contentWidth, contentHeight) / 2f
        // Example: 100×80 content with border 4 gives an outer radius of 40 and an image radius of
        // 36.
        val imageRadius = outerRadius - borderWidth

        // With no cached bitmap, conversion is tried again and the result kept. If it still yields
        // null, only the border is drawn.
        val bmp = bitmap ?: bitmapFrom(drawable).also { bitmap = it }
        if (bmp != null && imageRadius > 0) {
            val shader = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // centre-crop the bitmap into the circle's square
            val size = imageRadius * 2
            // The larger ratio makes the bitmap cover the circle's square. For a 200×100 bitmap
            // and size 72, max(0.36, 0.72) = 0.72 scales it to 144×72, and the sides are cut off.
            val scale = Math.max(size / bmp.width, size / bmp.height)
            shaderMatrix.reset()
            shaderMatrix.setScale(scale, scale)
            // Moves the scaled bitmap so its centre lands on (cx, cy).
            shaderMatrix.postTranslate(cx - bmp.width * scale / 2f, cy - bmp.height * scale / 2f)
            shader.setLocalMatrix(shaderMatrix)
            bitmapPaint.shader = shader
            canvas.drawCircle(cx, cy, imageRadius, bitmapPaint)
        }
        if (borderWidth > 0) {
            borderPaint.color = borderColor
            borderPaint.strokeWidth = borderWidth.toFloat()
            // A stroke is centred on its path. With border 4 and outer radius 40, the path at 38
            // fills the ring from 36 to 40, which meets the image edge.
            canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint)
        }
    }

    private fun bitmapFrom(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        return try {
            // ColorDrawable, and any drawable without an intrinsic size, is rendered at 2×2; the
            // shader's scale then stretches it over the circle.
            val w = if (drawable is ColorDrawable || drawable.intrinsicWidth <= 0) 2 else drawable.intrinsicWidth
            val h = if (drawable is ColorDrawable || drawable.intrinsicHeight <= 0) 2 else drawable.intrinsicHeight
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bmp
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
