/*
 * Binds OnlineViewersModel rows into list_item_viewer views: name, class, a Glide-loaded profile
 * photo and an Online/Offline label. Whether that label shows depends on isLive, which is fixed at
 * construction. Taps go to the optional listener, and with a null listener a tap does nothing.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.R

// The viewers of an online class; while live, each shows whether it is online now.
class ViewersAdapter(
    private val mValues: ArrayList<OnlineViewersModel>,
    private val mListener: OnListClickListener?,
    private val isLive: Boolean
) : RecyclerView.Adapter<ViewersAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: OnlineViewersModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_viewer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.student_name
        holder.textViewClass.text = item.class_name
        // The status is only visible for a live class, but its text is set on every bind, so a
        // recycled holder never keeps a stale label.
        holder.textViewStatus.visibility = if (isLive) View.VISIBLE else View.GONE
        holder.textViewStatus.text = if (item.is_online) "Online" else "Offline"
        // photo is appended to APIClient.BASE_URL, so it must be a path relative to that base;
        // empty_profile shows until the image loads.
        Glide.with(holder.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Child views are looked up once per holder rather than on every bind; the context is kept for
     * Glide.with.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewProfile: ImageView = mView.findViewById(R.id.imageViewProfile)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val textViewStatus: TextView = mView.findViewById(R.id.textViewStatus)
        val context: Context = mView.context
    }
}
