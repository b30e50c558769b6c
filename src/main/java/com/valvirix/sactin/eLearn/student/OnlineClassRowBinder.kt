/*
 * Provides the row holder shared by the online class adapters. OnlineClassRowHolder binds an
 * OnlineClassModel into a list_item_online_class_new row and loads its two images with Glide.
 * LoadingHolder is an empty holder for a loading row. Adapters call bind only on the row holder
 * and attach their own click handlers.
 */
package com.valvirix.sactin.eLearn.student

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R

// A row of list_item_online_class_new: teacher, subject (and class), topic, time, live badge, preview.
class OnlineClassRowHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val textViewName: TextView = mView.findViewById(R.id.textViewName)
    val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
    val textViewTopic: TextView = mView.findViewById(R.id.textViewTopic)
    val textViewDate: TextView = mView.findViewById(R.id.textViewDate)
    val textViewLive: TextView = mView.findViewById(R.id.textViewLive)
    val imageViewMore: ImageView = mView.findViewById(R.id.imageViewMore)
    val imageViewVideo: ImageView = mView.findViewById(R.id.imageViewVideo)
    val imageViewProfile: ImageView = mView.findViewById(R.id.imageViewProfile)

    fun bind(item: OnlineClassModel) {
        textViewName.text = item.name
        // Joins the parts as "subject | class division", for example "Maths | 8 B".
        textViewSubject.text = item.subject_name + " | " + item.class_name + " " + item.division_name
        textViewTopic.text = item.online_class_topic
        textViewDate.text = item.created_at
        // The live badge shows only when online_class_status is 1 and online_class_link is null or
        // empty; any other combination hides it.
        textViewLive.visibility =
            if (item.online_class_status == 1 && item.online_class_link.isNullOrEmpty()) View.VISIBLE else View.GONE
        // The more button is always hidden in these rows.
        imageViewMore.visibility = View.GONE
        // The preview URL is the preview base URL, then the class code, then ".png".
        Glide.with(itemView.context).load(APIClient.OLD_VIDEO_PREVIEW_BASE_URL + item.online_class_code + ".png").into(imageViewVideo)
        // The photo path is appended to BASE_URL. The placeholder shows until the photo loads, and
        // dontAnimate skips the fade-in.
        Glide.with(itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile).dontAnimate()).into(imageViewProfile)
    }
}

/**
 * Holds no views or data; it only fills a loading position.
 */
class LoadingHolder(mView: View) : RecyclerView.ViewHolder(mView)
