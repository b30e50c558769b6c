/*
 * Shows a dialog where the user draws by hand and sends the result to the fragment that set itself
 * as this dialog's target. onViewCreated builds a PadView and places it in the layout's frame. It
 * wires Clear to wipe the pad, and Save to render the pad into a bitmap, pass it to the target's
 * onActivityResult and dismiss. PadView keeps a single Path that collects every stroke. Each touch
 * event extends that path and triggers a redraw of a white background with the path on top.
 */
package com.valvirix.sactin.OnlineExam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.valvirix.sactin.R

// A pad to write or draw an answer (or a question) by hand. Save hands the drawing to the target
// fragment: onActivityResult(targetRequestCode, RESULT_OK, Intent with the Bitmap extra "drawing").
class DialogWritePad : DialogFragment() {

    /**
     * Null until onViewCreated creates the PadView; both button listeners read it.
     */
    private var pad: PadView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_write_pad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pad = PadView(requireContext())
        // MATCH_PARENT makes the pad fill the layoutPad frame, and that size is what getBitmap
        // later captures.
        view.findViewById<FrameLayout>(R.id.layoutPad).addView(pad, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        view.findViewById<Button>(R.id.buttonClear).setOnClickListener { pad?.clear() }
        view.findViewById<Button>(R.id.buttonSave).setOnClickListener {
            val data = Intent()
            // The bitmap is rendered at the moment Save is pressed, so it holds every stroke since
            // the last Clear.
            data.putExtra("drawing", pad!!.getBitmap())
            // With no target fragment set, the call is skipped and the drawing is dropped, but the
            // dialog still closes.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
            dismiss()
        }
    }

    // the drawing surface: black strokes on white
    class PadView(context: Context) : View(context) {
        /**
         * One Path holds all strokes; each ACTION_DOWN starts a new sub-path with moveTo, so
         * separate strokes are not joined by a line.
         */
        private val path = Path()
        private val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 6f
            isAntiAlias = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        override fun onDraw(canvas: Canvas) {
            // Filling white first gives the saved bitmap an opaque white background instead of
            // transparent pixels where nothing was drawn.
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                // DOWN moves the pen without drawing; MOVE and UP add a straight segment to the
                // newest point.
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
            }
            invalidate()
            // Returning true claims the gesture, so the MOVE and UP events of the same touch keep
            // arriving here.
            return true
        }

        fun clear() {
            path.reset()
            invalidate()
        }

        fun getBitmap(): Bitmap {
            // createBitmap rejects a zero width or height, so an unmeasured view with size 0×0
            // yields a 1×1 bitmap instead.
            val bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
            // draw() runs onDraw onto the bitmap's canvas, so the saved image matches the screen:
            // black strokes on white.
            draw(Canvas(bitmap))
            return bitmap
        }
    }
}
