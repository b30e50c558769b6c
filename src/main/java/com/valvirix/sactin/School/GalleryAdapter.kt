/*
 * Binds each GalleryModel to a grid cell with its title and an image that Glide loads from
 * APIClient.BASE_URL plus the image path. On a tap it sends the item and its image view to
 * GalleryActivity's OnListClickListener. The list is only read, never changed.
 */
package com.valvirix.sactin.School

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

class GalleryAdapter(
    private val mValues: ArrayList<GalleryModel>,
    private val mListener: GalleryActivity.OnListClickListener
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_gallery, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // title may be null, and the TextView then shows no text.
        holder.textViewTitle.text = item.title
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.image)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageView)
        // The image view goes with the item, so the popup can be anchored to it.
        holder.itemView.setOnClickListener { mListener.onListClick(item, holder.imageView) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView = mView.findViewById(R.id.imageView)
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
    }
}
