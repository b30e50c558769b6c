/*
 * Shows a list of OnlineClassModel entries as RecyclerView rows, one row per list entry, using the
 * list_item_online_class_mobile layout. onCreateViewHolder inflates a row, and ViewHolder looks up
 * its child views once. onBindViewHolder then fills those views from the model, loads a preview
 * image and a profile photo with Glide, and uses online_class_status and online_class_link to
 * decide whether the schedule block or the live badge is visible. A row click passes the bound
 * model to the optional listener. getFormatedDate turns a start timestamp into "Today" or a short
 * month-day label.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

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

import java.util.Calendar

class OnlineClassesStudentAdapter(
    private val mValues: List<OnlineClassModel>,
    private val mListener: StudentOnlineClassesFragment.OnListClickListener?
) : RecyclerView.Adapter<OnlineClassesStudentAdapter.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is passed only so
     * the root's layout params are resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_online_class_mobile, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues.get(position)
        holder.textViewName.text = item.name
        holder.textViewSubject.text = item.subject_name
        holder.textViewClassName.text = item.class_name + " " + item.division_name
        holder.textViewTopic.text = item.online_class_topic
        // The preview image path is built from the class code with a ".png" suffix after
        // OLD_VIDEO_PREVIEW_BASE_URL.
        Glide.with(holder.context)
            .load(APIClient.OLD_VIDEO_PREVIEW_BASE_URL + item.online_class_code + ".png")
            .into(holder.imageViewVideo)
        // empty_profile is shown in the round profile view while the photo loads, and dontAnimate
        // skips Glide's fade-in.
        val requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.empty_profile).dontAnimate()
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(requestOptions)
            .into(holder.imageViewProfile)
        // The schedule block is visible only when the status is 1 and there is no link; every
        // other case sets it to GONE, so a recycled row never keeps a block that was visible for
        // an earlier item.
        if (item.online_class_status == 1) {
            if (item.online_class_link.isNullOrEmpty()) {
                holder.layout_schedule.visibility = View.VISIBLE
                // When the start time is null, the block stays visible and its date and time views
                // are not written here.
                item.online_class_stime?.let {
                    holder.textViewDate.setText(getFormatedDate(it))
                    var time = SMSUtils.changeDateFormat(
                        "yyyy-MM-dd HH:mm:ss", "hh:mm a",
                        it
                    )
                    // A start time that formats to exactly "12:00 AM" is shown as "-" rather than
                    // as a time.
                    if (time.equals("12:00 AM")) {
                        holder.textViewStartTime.setText("-")
                    } else {
                        holder.textViewStartTime.setText(time)
                    }

                }
            } else {
                holder.layout_schedule.visibility = View.GONE
            }
        } else {
            holder.layout_schedule.visibility = View.GONE
        }
        // created_at is parsed with the same yyyy-MM-dd HH:mm:ss input pattern used for the start
        // time.
        holder.textViewTime.text = SMSUtils.getFormatedTime(
            holder.context,
            "yyyy-MM-dd HH:mm:ss", item.created_at
        )
        // The live badge is shown only when the status is 0 and the link is null or empty. For
        // example, status 0 with link "" shows a blinking badge, and status 0 with a link set
        // hides it. Every branch sets the visibility, which keeps recycled rows consistent.
        if (item.online_class_status == 0) {
            if (!item.online_class_link.isNullOrEmpty()) {
                holder.textViewLive.visibility = View.GONE
            } else {
                holder.textViewLive.visibility = View.VISIBLE
                // If blink_anim fails to load, the exception is swallowed, so the badge is still
                // shown, just without blinking.
                try {
                    holder.textViewLive.animation = AnimationUtils.loadAnimation(
                        holder.context, R.anim.blink_anim
                    )
                } catch (e: Exception) {
                }
            }

        } else {
            holder.textViewLive.visibility = View.GONE
        }
        // The tag stores the bound model on the row view, so code that holds only the view can
        // recover the item.
        holder.itemView.tag = item
        // If mListener is null, the click does nothing.
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Each child is looked up once, when the holder is created, so later binds reuse these
     * references. context is the row's own context and is used for Glide and for loading the
     * animation.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val context: Context
        val textViewName: TextView
        val textViewClassName: TextView
        val imageViewProfile: CircleImageView
        val textViewTopic: TextView
        val textViewSubject: TextView
        val imageViewVideo: ImageView
        val textViewLive: TextView
        val layout_schedule: LinearLayout
        val textViewDate: TextView
        val textViewStartTime: TextView
        val textViewTime: TextView

        init {
            textViewName = mView.findViewById<TextView>(R.id.textViewName)
            textViewClassName = mView.findViewById<TextView>(R.id.textViewClassName)
            imageViewProfile = mView.findViewById<CircleImageView>(R.id.imageViewProfile)
            textViewTopic = mView.findViewById<TextView>(R.id.textViewTopic)
            textViewSubject = mView.findViewById<TextView>(R.id.textViewSubject)
            imageViewVideo = mView.findViewById<ImageView>(R.id.imageViewVideo)
            textViewLive = mView.findViewById<TextView>(R.id.textViewLive)
            layout_schedule = mView.findViewById<LinearLayout>(R.id.layout_schedule)
            textViewDate = mView.findViewById(R.id.textViewDate)
            textViewStartTime = mView.findViewById(R.id.textViewStartTime)
            textViewTime = mView.findViewById(R.id.textViewTime)
            context = itemView.context
        }

    }


    /**
     * Builds today's date from Calendar as day/month/year, adding one to MONTH because Calendar
     * months start at zero; for example, day 5 of the fourth month becomes "5/4/<year>". That
     * string goes through changeDateFormat with dd/MM/yyyy on both sides, so it takes the same
     * form as the start time converted to dd/MM/yyyy. Equal strings return "Today"; otherwise the
     * start time is reformatted with the "MMM dd" pattern.
     */
    fun getFormatedDate(date: String): String {
        val c = Calendar.getInstance()
        var currentDate = "" + c[Calendar.DAY_OF_MONTH] + "/" + (c[Calendar.MONTH] + 1) + "/" + c[Calendar.YEAR]
        currentDate = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", currentDate)
        val mDate = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)
        return if (mDate == currentDate) {
            "Today"
        } else SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
    }
}
