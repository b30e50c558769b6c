package com.valvirix.sactin.Common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.smarteist.autoimageslider.SliderViewAdapter

import com.valvirix.sactin.R

/**
 * The pages of the principal's banner slider: one banner image per page, with rounded corners.
 */
class RoundedSliderAdapter(private val context: Context, private val mSliderItems: ArrayList<BannerModel>) :
    SliderViewAdapter<RoundedSliderAdapter.SliderAdapterVH>() {

    private val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.common_slider_corner_radius)

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_slider_rounded, parent, false)
        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        val banner = mSliderItems[position]
        Glide.with(viewHolder.itemView)
            .load(banner.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(CenterCrop(), RoundedCorners(cornerRadius))
            .into(viewHolder.imageViewSlider)
    }

    override fun getCount(): Int {
        return mSliderItems.size
    }

    class SliderAdapterVH(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageViewSlider: ImageView = itemView.findViewById(R.id.imageViewSlider)
    }
}
