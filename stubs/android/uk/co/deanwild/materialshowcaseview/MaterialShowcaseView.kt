// Stand-in for the unserved showcase-view library (uk.co.deanwild.materialshowcaseview),
// written from the app's calls: the type MainActivity keeps the current showcase in, and the
// Builder ParentHomeFragment uses. A showcase is a dimmed layer over the activity's window with its
// content text placed over its target and a dismiss text; tapping the dismiss text (or, with
// setDismissOnTouch(true), anywhere) removes it.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class MaterialShowcaseView(context: Context) : FrameLayout(context) {

    private var target: View? = null
    private var dismissOnTouch = false
    private var delayMillis = 0L
    private val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val contentTextView = TextView(context).apply { setTextColor(Color.WHITE) }
    private val dismissTextView = TextView(context).apply { setTextColor(Color.WHITE); setOnClickListener { hide() } }

    init {
        // The whole window is dimmed with no cut-out around the target, unlike
        // MaterialShowcaseView, which leaves the target visible through a highlighted shape.
        setBackgroundColor(Color.argb(0xDD, 0, 0, 0))
        texts.addView(contentTextView)
        texts.addView(dismissTextView)
        addView(texts, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
        setOnClickListener { if (dismissOnTouch) hide() }
    }

    /** Adds the layer to [activity]'s window (after the delay), with its texts over the target. */
    fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (activity.isFinishing) return@postDelayed
            val root = activity.window.decorView as ViewGroup
            val where = IntArray(2)
            target?.getLocationInWindow(where)
            (texts.layoutParams as LayoutParams).apply { gravity = Gravity.TOP or Gravity.START; topMargin = where[1]; leftMargin = where[0] }
            root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }, delayMillis)
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }

    class Builder(private val activity: Activity) {
        private val showcase = MaterialShowcaseView(activity)

        fun setTarget(target: View) = apply { showcase.target = target }
        fun setContentText(text: CharSequence) = apply { showcase.contentTextView.text = text }
        fun setDismissText(text: CharSequence) = apply { showcase.dismissTextView.text = text }
        fun setDismissOnTouch(dismissOnTouch: Boolean) = apply { showcase.dismissOnTouch = dismissOnTouch }
        fun setDelay(delayMillis: Int) = apply { showcase.delayMillis = delayMillis.toLong() }
        // the layer is added to the window's decor view, which already spans the navigation bar
        fun renderOverNavigationBar() = apply { }

        fun show(): MaterialShowcaseView = showcase.also { it.show(activity) }
    }
}
