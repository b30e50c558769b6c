// Stand-in for the image-slider library com.smarteist.autoimageslider (not served by any registry),
// written from the app's calls: the base class of Common.SliderAdapter / Common.RoundedSliderAdapter.
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * A PagerAdapter that works with view holders: a page is made by [onCreateViewHolder]
 * and filled by [onBindViewHolder]; subclasses give getCount().
 */
abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> : PagerAdapter() {

    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val holder = onCreateViewHolder(container)
        container.addView(holder.itemView)
        onBindViewHolder(holder, position)
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView((item as ViewHolder).itemView)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return (item as ViewHolder).itemView === view
    }

    // pages are rebuilt after notifyDataSetChanged()
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    open class ViewHolder(val itemView: View)
}
