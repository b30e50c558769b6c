/*
 * Feeds the banner slider. Each page inflates layout and loads its banner's image with Glide into
 * imageViewSlider, applying transformation. Subclasses change only these two open properties. The
 * page count is the size of the list passed in.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.smarteist.autoimageslider.SliderViewAdapter

import com.valvirix.sactin.R

/**
 * The pages of the home screens' banner slider: one banner image per page, loaded with Glide.
 */
open class SliderAdapter(private val context: Context, private val mSliderItems: ArrayList<BannerModel>) :
    SliderViewAdapter<SliderAdapter.SliderAdapterVH>() {

    /**
     * A subclass may swap the layout, but it must still contain an ImageView with id
     * imageViewSlider, because SliderAdapterVH looks that view up.
     */
    protected open val layout = R.layout.item_slider
    protected open val transformation: Transformation<Bitmap> = CenterCrop()

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        val inflate = LayoutInflater.from(context).inflate(layout, parent, false)
        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        val banner = mSliderItems[position]
        // Caches both the source and the transformed image on disk, so revisited pages reload from
        // disk rather than the network.
        Glide.with(viewHolder.itemView)
            .load(banner.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(transformation)
            .into(viewHolder.imageViewSlider)
    }

    override fun getCount(): Int {
        // Reads the list on every call, so items added to it later count once the slider
        // refreshes.
        return mSliderItems.size
    }

    class SliderAdapterVH(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageViewSlider: ImageView = itemView.findViewById(R.id.imageViewSlider)
    }
}
