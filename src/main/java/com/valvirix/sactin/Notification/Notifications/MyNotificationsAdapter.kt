/*
 * Feeds a RecyclerView a growing list of notification rows, with an optional loading row after
 * them. addData appends pages, clearData empties the list, and hasLoading adds or drops the
 * trailing row. getItemCount and getItemViewType both read the list size and hasLoading, so the
 * position just past the last item is view type 1 (loading layout) and every other position is
 * type 2 (notification layout). Tapping a notification row hands its model to the listener given
 * to the constructor.
 */
package com.valvirix.sactin.Notification.Notifications

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

class MyNotificationsAdapter(val listener: OnListClickListener) : RecyclerView.Adapter<MyNotificationsAdapter.ViewHolder>() {

     // the loading row at the end: the list is told when it comes or goes
     var hasLoading:Boolean=false
        set(value) { field = value; notifyDataSetChanged() }
    /**
     * Items in display order: list index i is row i, so the loading row, when shown, sits at index
     * size.
     */
    private val mValues:MutableList<MyNotificationModel>?= mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Type 1 inflates the loading layout and any other type the notification layout;
        // attachToRoot is false because RecyclerView adds the view itself.
        var view: View = if(viewType==1){
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_loading,parent,false)
        }else{
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_mynotification, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loading rows need no binding, and only type 2 rows have the views used below, so the !!
        // accesses are reached only here.
        if(holder.itemViewType==2) {
            val item = mValues?.get(position) as MyNotificationModel

            holder.textViewNotificationTitle!!.text = item.vchr_notification_title
            holder.textViewContent!!.text = item.text_notification_content
            // Set on every bind so that a recycled view reports its current item, not the one it
            // showed before.
            holder.itemView.setOnClickListener {
                listener.onlistclicked(item)
            }

            when(item.int_notification_type){
                1 ->   {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_notification_bell) //Normal Message
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_violet_rounded)
                }
                2 ->
                    {
                        holder.imageViewNotification!!.setImageResource(R.drawable.ic_homework) //Home Work
                        holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_blue_rounded)
                    }

                3 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_assessment) //Assessment
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_orange_rounded)
                }

                4 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_chat) //Message
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_red_rounded)
                }
                5 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_exam_book) //Exam
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_brown_rounded)
                }
                8 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_fees) //Fees
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_green_rounded)
                }
                15 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_birthday_cake) //Birthday
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_green_rounded)
                }
            }

            // Both branches set a colour because views are recycled: without the transparent case
            // an unseen item could keep the grey of a seen one drawn earlier in the same view.
            if(item.int_notification_seen_status==1){
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.grey))
            }else{
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }

        }
    }
    /**
     * For example, 20 notifications with hasLoading true gives 21 rows, and 20 rows when it is
     * false.
     */
    override fun getItemCount(): Int= if (hasLoading) mValues!!.size+1 else mValues!!.size

    override fun getItemViewType(position: Int): Int {
        // With 20 items and hasLoading true, position 20 is type 1 and positions 0 to 19 are type
        // 2.
        return if(mValues!!.size==position && hasLoading){
            1
        }else{
            2
        }
    }
    /**
     * Appends after the existing items and reports only the new range: with 20 items, adding 10
     * notifies positions 20 to 29, and rows already shown keep their state. A loading row, if
     * present, moves down to position 30.
     */
    fun addData(notificationItems: ArrayList<MyNotificationModel>){
        mValues?.size?.let {
            mValues.addAll(notificationItems)
            notifyItemRangeInserted(it,notificationItems.size)
        }
    }

    /**
     * hasLoading is left as it was, so after clearing, a loading row can still be the only row.
     */
    fun clearData() {
        mValues?.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        // Nullable: the loading layout has none of these views
        val ll_image: LinearLayout? = mView.findViewById(R.id.ll_image)
        val imageViewNotification: ImageView? = mView.findViewById(R.id.imageViewNotification)
        val textViewNotificationTitle: TextView? = mView.findViewById(R.id.textViewNotificationTitle)
        val textViewContent: TextView? = mView.findViewById(R.id.textViewContent)
        val context:Context? = mView.context
    }

    /**
     * Receives the model of a tapped notification row.
     */
    interface OnListClickListener {
        fun onlistclicked(item: MyNotificationModel)
    }
}
