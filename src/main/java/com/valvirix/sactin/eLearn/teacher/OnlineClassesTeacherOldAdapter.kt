/*
 * Renders a list of OnlineClassModel entries as RecyclerView rows from the
 * list_item_online_class_new layout. The ViewHolder keeps each row's views. onBindViewHolder fills
 * them from one model: text fields, two Glide image loads, and badges shown or hidden by status
 * and link checks. getFormatedDate turns a start time into "Today" or a short month-day label.
 * Clicks on a row and on its more icon go to the optional listener.
 */
package com.valvirix.sactin.eLearn.teacher

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import kotlinx.android.synthetic.main.list_item_online_class_new.view.*

import java.util.Calendar

/**
 * The list is read by index and size only; a null listener makes both click handlers do nothing.
 */
class OnlineClassesTeacherOldAdapter(
    private val mValues: List<OnlineClassModel>,
    private val mListener: OnlineClassListOldTeacherActivity.OnListClickListener?
) : RecyclerView.Adapter<OnlineClassesTeacherOldAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_online_class_new, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.name
        holder.textViewSubject.text = item.subject_name
        // Target type 0 adds the division name after the class name; any other value shows only
        // the class name.
        if(item.target_type==0) {
            holder.textViewSubject.text = item.subject_name + " | " +item.class_name+" "+item.division_name
        }else{
            holder.textViewSubject.text = item.subject_name + " | " +item.class_name
        }
        holder.textViewTopic.text = item.online_class_topic
        holder.imageViewMore.visibility = View.VISIBLE

        holder.imageViewMore.setOnClickListener {
            // adapterPosition is read when the click happens, not when the row is bound, so it
            // follows later moves of the row.
            mListener?.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore)
        }


        // The preview image URL is OLD_VIDEO_PREVIEW_BASE_URL, then online_class_code, then
        // ".png".
        Glide.with(holder.context).load(APIClient.OLD_VIDEO_PREVIEW_BASE_URL + item.online_class_code + ".png").into(holder.imageViewVideo)

        // The empty_profile placeholder shows until the photo loads; dontAnimate turns off Glide's
        // fade for the circular view.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile).dontAnimate()).into(holder.imageViewProfile)
        // The schedule block shows only when status is 1 and there is no class link.
        if (item.online_class_status == 1 && item.online_class_link.isNullOrEmpty()) {

            holder.layout_schedule.visibility = View.VISIBLE
            if (item.online_class_stime != null) {
                val date = getFormatedDate(item.online_class_stime!!)
                holder.textViewDate.text = date
                val tmpTime = SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "hh:mm a",
                    item.online_class_stime!!
                )
                // A start time of 00:00:00 formats as "12:00 AM" and is shown as "-".
                if (tmpTime == "12:00 AM") {
                    holder.textViewStartTime.text = "-"
                } else {
                    holder.textViewStartTime.text = tmpTime
                }
            }
        } else {
            holder.layout_schedule.visibility = View.GONE
        }

        holder.textViewTime.text =
            SMSUtils.getFormatedTime(holder.context, "yyyy-MM-dd HH:mm:ss", item.created_at)

        // The blinking live badge needs status 0 and an empty link. Any error while loading the
        // animation is ignored, and the badge stays visible without blinking.
        if (item.online_class_status == 0 && item.online_class_link.isNullOrEmpty()) {
            holder.textViewLive.visibility = View.VISIBLE
            try {
                holder.textViewLive.animation =
                    AnimationUtils.loadAnimation(holder.context, R.anim.blink_anim)
            } catch (e: Exception) {

            }
        } else {
            holder.textViewLive.visibility=View.GONE

        }

        // is_published 0 shows the private label; any other value hides it.
        if (item.is_published==0)  {
            holder.textViewPrivate.visibility = View.VISIBLE
        } else {
            holder.textViewPrivate.visibility = View.GONE
        }

        // The model is stored as the row's tag so code holding only the View can get at it.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    @SuppressLint("SimpleDateFormat")
    fun getFormatedDate(date: String): String {


        // Today's date is built without zero padding. Day 5 of month 3 gives "5/3/" plus the year,
        // because Calendar months start at 0.
        val currentDate = Calendar.getInstance()
        val dateToday =
            "${currentDate.get(Calendar.DAY_OF_MONTH)}/${currentDate.get(Calendar.MONTH) + 1}/${currentDate.get(
                Calendar.YEAR)}"


        // Passing it through dd/MM/yyyy again adds the padding, giving "05/03/" plus the year, so
        // it can be compared as a string with the reformatted start date.
        val dateToday2 = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", dateToday)
        val dateToReport = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)

        if (dateToReport == dateToday2) {
            return "Today"
        } else {
            // Dates other than today use the "MMM dd" pattern.
            return SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
        }
    }

    /**
     * Each view is looked up once when the holder is created. Every later bind reuses these
     * references.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.textViewName
        val imageViewProfile: CircleImageView = mView.imageViewProfile
        val textViewTopic: TextView = mView.textViewTopic
        val textViewSubject: TextView = mView.textViewSubject
        val imageViewVideo: ImageView = mView.imageViewVideo
        val textViewLive: TextView = mView.textViewLive
        val layout_schedule: LinearLayout = mView.layout_schedule
        val textViewDate: TextView = mView.textViewDate
        val textViewStartTime: TextView = mView.textViewStartTime
        val textViewTime: TextView = mView.textViewTime
        val imageViewMore: ImageView = mView.imageViewMore
        val textViewPrivate: TextView = mView.textViewPrivate
        val context: Context=mView.context
    }
}
