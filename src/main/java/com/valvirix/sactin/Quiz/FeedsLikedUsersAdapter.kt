/*
 * Binds each FeedsModel to a row showing a name and a profile photo, and reports row taps to an
 * optional listener. For each item it uses the student's name and photo when a student is
 * attached. Otherwise it uses the user's name and the model's own photo. Photos are loaded with
 * Glide from APIClient.BASE_URL joined to the stored path.
 */
package com.valvirix.sactin.Quiz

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
import com.valvirix.sactin.Feeds.FeedsModel
import com.valvirix.sactin.R

class FeedsLikedUsersAdapter(
    private val list: ArrayList<FeedsModel>,
    var listener: OnListClickListener?
) : RecyclerView.Adapter<FeedsLikedUsersAdapter.ViewHolder>() {

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        var imageViewProfile: ImageView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
        var textViewName: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        /**
         * Context of the row view, passed to Glide so image loads follow that view's lifecycle.
         */
        var context: Context = itemView.context

    }

    interface OnListClickListener {
        fun onListClick(item: FeedsModel?)
    }

    //Inflating the Views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_liked_users_feed, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Position always comes from RecyclerView within getItemCount, so it indexes the list
        // directly.
        val model = list[position]

        // The fallback branch takes the photo from model.photo, not from model.user, so the two
        // branches read the image from different objects.
        if (model.student != null) {

            holder.textViewName.text = model.student.student_name
            // Plain string concatenation, so the stored photo path must be relative to BASE_URL;
            // the placeholder shows while the image loads.
            Glide
                .with(holder.context)
                .load(APIClient.BASE_URL+ model.student.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile)

        } else {

            holder.textViewName.text = model.user.name
            Glide
                .with(holder.context)
                .load(APIClient.BASE_URL+model.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile)

        }

        // The click listener is set again on every bind, so a recycled row reports the model it
        // currently shows; a null listener makes taps do nothing.
        holder.itemView.setOnClickListener {
            listener?.onListClick(model)
        }

    }

    /**
     * The adapter keeps the caller's list itself, so the caller must notify the adapter after
     * changing it.
     */
    override fun getItemCount(): Int {
        return list.size
    }

}
