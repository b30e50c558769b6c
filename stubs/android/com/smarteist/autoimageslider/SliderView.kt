// Stand-in for the image-slider library com.smarteist.autoimageslider (not served by any registry),
// written from the app's calls: a FrameLayout hosting a ViewPager whose pages come from a
// SliderViewAdapter, a row of indicator dots, and auto-cycling driven by a Handler.
package com.smarteist.autoimageslider

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

class SliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private val cycleHandler = Handler(Looper.getMainLooper())
    private var sliderAdapter: SliderViewAdapter<*>? = null
    private var autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT
    private var autoCycling = false
    private var movingBack = false
    private var indicatorAnimation = IndicatorAnimations.SCALE_DOWN

    /** Seconds between two pages when auto-cycling. */
    var scrollTimeInSec: Int = 2
        @JvmName("setScrollTimeInSecProperty")
        set(value) {
            field = if (value > 0) value else 1
            if (autoCycling) scheduleNext()
        }

    private val dataObserver = object : DataSetObserver() {
        override fun onChanged() = rebuildIndicator()
        override fun onInvalidated() = rebuildIndicator()
    }

    private val cycleRunnable = Runnable {
        slideToNextPage()
        if (autoCycling) scheduleNext()
    }

    init {
        viewPager.id = View.generateViewId()
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.orientation = LinearLayout.HORIZONTAL
        indicator.gravity = Gravity.CENTER
        val indicatorParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        indicatorParams.bottomMargin = dp(8)
        addView(indicator, indicatorParams)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateIndicator(position)
        })
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        sliderAdapter?.unregisterDataSetObserver(dataObserver)
        sliderAdapter = adapter
        adapter.registerDataSetObserver(dataObserver)
        viewPager.adapter = adapter
        movingBack = false
        rebuildIndicator()
    }

    fun setScrollTimeInSec(time: Int) {
        scrollTimeInSec = time
    }

    fun setAutoCycleDirection(direction: Int) {
        autoCycleDirection = direction
        movingBack = false
    }

    fun startAutoCycle() {
        autoCycling = true
        scheduleNext()
    }

    fun setIndicatorAnimation(animation: IndicatorAnimations) {
        indicatorAnimation = animation
        updateIndicator(viewPager.currentItem)
    }

    fun setSliderTransformAnimation(animation: SliderAnimations) {
        viewPager.setPageTransformer(false, animation.transformer)
    }

    private fun scheduleNext() {
        cycleHandler.removeCallbacks(cycleRunnable)
        cycleHandler.postDelayed(cycleRunnable, scrollTimeInSec * 1000L)
    }

    private fun slideToNextPage() {
        val count = sliderAdapter?.count ?: 0
        if (count < 2) return
        val current = viewPager.currentItem
        val next = when (autoCycleDirection) {
            AUTO_CYCLE_DIRECTION_LEFT -> if (current == 0) count - 1 else current - 1
            AUTO_CYCLE_DIRECTION_BACK_AND_FORTH -> {
                if (!movingBack && current == count - 1) movingBack = true
                else if (movingBack && current == 0) movingBack = false
                if (movingBack) current - 1 else current + 1
            }
            else -> if (current == count - 1) 0 else current + 1
        }
        viewPager.setCurrentItem(next, true)
    }

    private fun rebuildIndicator() {
        indicator.removeAllViews()
        val count = sliderAdapter?.count ?: 0
        if (count < 2) return
        for (i in 0 until count) {
            val dot = View(context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
            }
            val params = LinearLayout.LayoutParams(dp(8), dp(8))
            params.setMargins(dp(3), 0, dp(3), 0)
            indicator.addView(dot, params)
        }
        updateIndicator(viewPager.currentItem)
    }

    private fun updateIndicator(selected: Int) {
        for (i in 0 until indicator.childCount) {
            val dot = indicator.getChildAt(i)
            val isSelected = i == selected
            when (indicatorAnimation) {
                IndicatorAnimations.SCALE_DOWN -> {
                    val scale = if (isSelected) 1f else 0.6f
                    dot.animate().scaleX(scale).scaleY(scale).alpha(if (isSelected) 1f else 0.5f)
                        .setDuration(250).start()
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // hold the slide show while the user drags a page
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> cycleHandler.removeCallbacks(cycleRunnable)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (autoCycling) scheduleNext()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoCycling) scheduleNext()
    }

    override fun onDetachedFromWindow() {
        cycleHandler.removeCallbacks(cycleRunnable)
        super.onDetachedFromWindow()
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        private const val AUTO_CYCLE_DIRECTION_RIGHT = 0
        private const val AUTO_CYCLE_DIRECTION_LEFT = 1
        // Only BACK_AND_FORTH is public in this stub, while the library also exposes
        // AUTO_CYCLE_DIRECTION_RIGHT and AUTO_CYCLE_DIRECTION_LEFT. Here callers cannot name those
        // two constants, and any value other than 1 or 2 cycles to the right.
        const val AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2
    }
}
