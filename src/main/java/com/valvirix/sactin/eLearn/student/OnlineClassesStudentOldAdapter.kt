/*
 * Shows a list of online class records as RecyclerView rows, each with class details, images, an
 * optional schedule block and a live badge. onCreateViewHolder inflates a row and the ViewHolder
 * looks up its views once. onBindViewHolder then fills those views from the record at the given
 * position and hands row clicks to the optional listener. getFormatedDate supplies the date label
 * for the schedule block. The list given to the constructor is only read by position and is never
 * changed here.
 */
package com.valvirix.sactin.eLearn.student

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

class OnlineClassesStudentOldAdapter(private val mValues: List<OnlineClassModel>, private val mListener: StudentOnlineClassesOldActivity.OnListClickListener?) : RecyclerView.Adapter<OnlineClassesStudentOldAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_online_class_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.setText(item.name)
        // A target_type of 0 appends the division name, and any other value leaves it out, e.g.
        // "Maths | 8 B" versus "Maths | 8".
        if (item.target_type==0){
            holder.textViewSubject.setText(item.subject_name+" | "+item.class_name+" "+item.division_name)
        }else{
            holder.textViewSubject.setText(item.subject_name+" | "+item.class_name)
        }
        holder.textViewTopic.setText(item.online_class_topic)
        // The preview image URL is the old preview base URL followed by the class code and ".png".
        Glide.with(holder.context)
            .load(APIClient.OLD_VIDEO_PREVIEW_BASE_URL + "${item.online_class_code}.png")
            .into(holder.imageViewVideo)
        // The placeholder is shown until the photo loads, and dontAnimate skips the load
        // transition.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
                .apply(RequestOptions()
                        .placeholder(R.drawable.empty_profile)
                        .dontAnimate()).into(holder.imageViewProfile)

        // The schedule block appears only when the status is 1 and there is no link. If the start
        // time is null, the block is visible but its date and time texts are not set here.
        if(item.online_class_status == 1 && item.online_class_link.isNullOrEmpty()){
            holder.layout_schedule.visibility = View.VISIBLE
            if (item.online_class_stime != null){
                holder.textViewDate.setText(getFormatedDate(item.online_class_stime!!))
                // Converts the 24-hour time part to 12-hour form, e.g. "14:30:00" becomes "02:30
                // PM".
                val time = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","hh:mm a",item.online_class_stime!!)
                // A midnight start time is shown as a dash
                if(time == "12:00 AM"){
                    holder.textViewStartTime.setText("-")
                }else{
                    holder.textViewStartTime.setText(time)
                }
            }
        }else{
            holder.layout_schedule.visibility = View.GONE
        }

        holder.textViewTime.setText(SMSUtils.getFormatedTime(holder.context,"yyyy-MM-dd HH:mm:ss",item.created_at))

        // The live badge appears only when the status is 0 and there is no link. Any exception
        // from loading the blink animation is ignored, so the badge still shows without blinking.
        if(item.online_class_status == 0 && item.online_class_link.isNullOrEmpty()){
            holder.textViewLive.visibility = View.VISIBLE
            try {
                holder.textViewLive.setAnimation(AnimationUtils.loadAnimation(holder.context, R.anim.blink_anim))
            } catch (e: Exception) {
            }
        }else{
            holder.textViewLive.visibility = View.GONE
        }

        with(holder.itemView) {
            tag = item
            // The click passes the bound item to the listener. With a null listener, clicks do
            // nothing.
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    mListener?.onListClick(item)
                }

            })
        }


    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Each view is looked up once per holder and reused every time the holder is bound again.
     */
    inner class ViewHolder(
        mView: View

    ) : RecyclerView.ViewHolder(mView) {
         val textViewName: TextView = mView.findViewById<TextView>(R.id.textViewName)
         val imageViewProfile: CircleImageView = mView.findViewById<CircleImageView>(R.id.imageViewProfile)
         val textViewTopic: TextView = mView.findViewById<TextView>(R.id.textViewTopic)
         val textViewSubject: TextView = mView.findViewById<TextView>(R.id.textViewSubject)
        val imageViewVideo: ImageView = mView.findViewById<ImageView>(R.id.imageViewVideo)
        val textViewLive: TextView = mView.findViewById<TextView>(R.id.textViewLive)
        val layout_schedule: LinearLayout = mView.findViewById<LinearLayout>(R.id.layout_schedule)
        val textViewDate: TextView = mView.findViewById<TextView>(R.id.textViewDate)
        val textViewStartTime: TextView = mView.findViewById<TextView>(R.id.textViewStartTime)
        val textViewTime: TextView = mView.findViewById<TextView>(R.id.textViewTime)

        /**
         * This is the row's context, used for Glide loads, the blink animation and time
         * formatting.
         */
        val context: Context = itemView.context


    }

    // Returns "Today" for a date on the current day, otherwise a short month/day form
    fun getFormatedDate(date:String):String{
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from zero, hence the +1. Round-tripping through the same pattern
        // pads the fields, e.g. day 5 of month 3 becomes "05/03/" plus the year, so that it
        // matches classDate's format.
        val currentDate = SMSUtils.changeDateFormat("dd/MM/yyyy","dd/MM/yyyy",calendar.get(Calendar.DAY_OF_MONTH).toString()+"/"+(calendar.get(Calendar.MONTH)+1) + "/"+calendar.get(Calendar.YEAR))
        val classDate = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","dd/MM/yyyy",date)

        // Both dates are compared as "dd/MM/yyyy" strings. When they differ, the result is like
        // "Mar 05".
        return if(currentDate == classDate){
            "Today"
        }else{
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss","MMM dd",date)
        }
    }



}
