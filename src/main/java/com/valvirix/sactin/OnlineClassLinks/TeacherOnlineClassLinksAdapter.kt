/*
 * Shows online class sessions in a RecyclerView, with an optional loading row at the end. The host
 * fills the list through addData, removeValue and clearData, and sets hasLoading to add one extra
 * item. getItemViewType reports that extra item as type 1, so onCreateViewHolder inflates the
 * loading layout for it. Every other position is type 2, and onBindViewHolder fills its views from
 * the model at that index, showing it as Finished or Active and wiring buttons that open or copy
 * its links. Row taps and the more icon are passed to the OnListClickListener with the item and
 * its current adapter position.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import java.util.Calendar

class TeacherOnlineClassLinksAdapter( private val mListener: OnListClickListener?) : RecyclerView.Adapter<TeacherOnlineClassLinksAdapter.ViewHolder>() {

    /**
     * When true, getItemCount reports one extra position past the data, and that position is drawn
     * as the loading row.
     */
    var hasLoading: Boolean = false
    private val mValues: ArrayList<OnlineClassLinkModel> = ArrayList<OnlineClassLinkModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view: View
        // View type 1 comes only from getItemViewType for the trailing loading position, so every
        // other value inflates the session row.
        if (viewType == 1) {
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_onlineclass_links, parent, false)
        }
        val holder: ViewHolder = ViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loading row (type 1) is left unbound because it has no model behind it, and mValues
        // has no entry at that position.
        if (holder.itemViewType == 2) {
            val item: OnlineClassLinkModel = mValues.get(position)
            holder.textViewTopic!!.setText(item.class_title)
            holder.textViewSubjectName!!.setText(item.subject.subject_name)
            holder.textViewDescription!!.setText(item.online_class_description)
            // Rows are recycled, so each branch sets the visibility explicitly rather than relying
            // on the layout default.
            if (item.online_class_description==null || item.online_class_description.length==0) {
                holder.textViewDescription.visibility = View.GONE
            } else {
                holder.textViewDescription.visibility = View.VISIBLE
            }
            // Target type 1 adds the division name after the class name, while other types show
            // only the teacher and class.
            if (item.target_type==1) {
                holder.textViewTeacherClass!!.setText(item.user.name + " , " + item.mclass.class_name +" "+item.division?.division_name)
            } else {
                holder.textViewTeacherClass!!.setText(item.user.name + " , " + item.mclass.class_name)
            }

            holder.textViewDateTime!!.setText(SMSUtils.getFormatedTime(holder.context,"yyyy-MM-dd HH:mm:ss",item.online_class_stime))
            holder.textViewDuration!!.setText(formatMinutesIntoHumanReadable(item.online_class_duration))
            // Status 0 means finished: the join button is hidden, and the recorded-session block
            // appears only when a non-empty video link exists. Any other status shows the join
            // button and hides the recorded block.
            if (item.online_class_status==0) {
                holder.textViewSessionStatus?.setText("Finished")
                holder.textViewSessionStatus?.setBackgroundResource(R.drawable.red_rounded_rect_4dp)
                holder.buttonJoin?.visibility=View.GONE
                if (item.online_class_video_link==null || item.online_class_video_link!!.length==0) {
                    holder.layout_recorded_session!!.visibility=View.GONE
                } else {
                    holder.layout_recorded_session!!.visibility=View.VISIBLE
                }
            } else {
                holder.textViewSessionStatus?.setText("Active")
                holder.textViewSessionStatus?.setBackgroundResource(R.drawable.green_rounded_rect_4dp)
                holder.buttonJoin?.visibility=View.VISIBLE
                holder.layout_recorded_session!!.visibility=View.GONE
            }
            holder.buttonJoin!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Any exception while starting the view intent, such as no app being able to
                    // handle the link, is caught and shown as an error toast.
                    try {
                        var browserIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(item.online_class_link))
                        holder.context.startActivity(browserIntent)
                    } catch (e: Exception) {
                        Toasty.error(holder.context, "Unable to open link", Toast.LENGTH_SHORT).show()
                    }
                }
            })

            if (holder.linearLayoutCopyLink!=null) {
                holder.linearLayoutCopyLink.setOnClickListener(object :View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A null video link makes the tap do nothing, with no copy and no toast.
                        item.online_class_video_link?.let {
                            holder.context.copyToClipboard(it)
                            Toast.makeText(
                                holder.context,
                                "link copied",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
            }
            holder.buttonView!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    try {
                        var browserIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(item.online_class_video_link))
                        holder.context.startActivity(browserIntent)
                    } catch (e: Exception) {
                        Toasty.error(holder.context, "Unable to open link", Toast.LENGTH_SHORT).show()
                    }
                }
            })


            with(holder.itemView) {
                tag = item
                setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // adapterPosition is read at click time, so it reflects moves since
                        // binding. It can be RecyclerView.NO_POSITION if the row is being removed.
                        mListener?.onListClick(item, holder.adapterPosition)
                    }
                })
            }
            holder.imageViewMore!!.visibility = View.VISIBLE
            holder.imageViewMore.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    mListener?.onMoreClicked(item, holder.adapterPosition,holder.imageViewMore)
                }
            })
        }
    }
     /**
      * Declared inside the adapter, this extension is callable only in adapter scope. If the
      * clipboard service is unavailable, the copy is silently skipped.
      */
     fun Context.copyToClipboard(text: String) {
        val clipboard = ContextCompat.getSystemService(this, ClipboardManager::class.java)
        val clip = ClipData.newPlainText("label", text)
        clipboard?.setPrimaryClip(clip)
    }

    // Formats a duration given in minutes as days, hours, minutes and seconds.
    private fun formatMinutesIntoHumanReadable(durationinminutes: Double): String {
        var hr = 0
        // Minutes are turned into whole milliseconds first, so fractions below a millisecond are
        // dropped. For example, 90.5 becomes 5,430,000 ms, giving 30 sec, 30 min, 1 hr and 0 days,
        // which returns "1 Hr 30 min 30 sec " with a trailing space.
        val durationinmilliseconds = (durationinminutes * 60000).toLong()
        val seconds = durationinmilliseconds / 1000 % 60
        val minutes = durationinmilliseconds / (1000 * 60) % 60
        val hours = durationinmilliseconds / (1000 * 60 * 60) % 24
        val days = (durationinmilliseconds / (1000 * 60 * 60) / 24).toInt()
        // Units that are zero are omitted, so a zero duration returns an empty string. Minutes and
        // seconds are zero-padded, so 5 minutes reads "05 min ".
        var result = ""
        if (days != 0) {
            result += String.format("%d d ", days)
        }
        if (hours != 0L) {
            hr = hours.toInt()
            result += String.format("%d Hr ", hr)
        }
        if (minutes != 0L) {
            result += String.format("%02d min ", minutes)
        }
        if (seconds != 0L) {
            result += String.format("%02d sec ", seconds)
        }
        return result
    }

    /**
     * One more than the data size while loading, so the extra position maps to the loading view
     * type.
     */
    override fun getItemCount(): Int {
        if (hasLoading)
            return mValues.size + 1
        return mValues.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last model is the loading row, and only while hasLoading
        // is set.
        if (mValues.size == position && hasLoading) {
            return 1
        }
        return 2
    }

    /**
     * findViewById returns null when the inflated layout lacks an id, so every view field is
     * nullable. The loading layout uses the same holder, which is why binding is limited to type 2
     * before the views are dereferenced.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubjectName: TextView? = mView.findViewById(R.id.textViewSubjectName)
        val textViewTeacherClass: TextView? = mView.findViewById(R.id.textViewTeacherClass)
        val textViewSessionStatus: TextView? = mView.findViewById(R.id.textViewSessionStatus)
        val textViewTopic: TextView? = mView.findViewById(R.id.textViewTopic)
        val textViewDescription: TextView? = mView.findViewById(R.id.textViewDescription)
        val textViewDateTime: TextView? = mView.findViewById(R.id.textViewDateTime)
        val imageViewMore: ImageView? = mView.findViewById(R.id.imageViewMore)
        val textViewDuration: TextView? = mView.findViewById(R.id.textViewDuration)
        val buttonJoin: AppCompatButton? = mView.findViewById(R.id.buttonJoin)
        val layout_recorded_session: ConstraintLayout? = mView.findViewById(R.id.layout_recorded_session)
        val linearLayoutCopyLink: LinearLayout? = mView.findViewById(R.id.linearLayoutCopyLink)
        val buttonView: AppCompatButton? = mView.findViewById(R.id.buttonView)
        val context: Context = itemView.context
    }

    /**
     * Builds today's date from Calendar as day/month/year and passes it through
     * SMSUtils.changeDateFormat with the same dd/MM/yyyy pattern on both sides. The incoming
     * timestamp is converted to that pattern too, so the two can be compared as strings. On a
     * match it returns "Today"; otherwise it returns the timestamp reformatted as "MMM dd".
     */
    fun getFormatedDate(date: String): String {
        val c: Calendar = Calendar.getInstance()
        val todaydate: String =
            c.get(Calendar.DAY_OF_MONTH)
                .toString() + "/" + (c.get(Calendar.MONTH) + 1).toString() + "/" + c.get(
                Calendar.YEAR
            ).toString()
        val todayDate: String = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", todaydate)
        val time: String? =
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)
        if (time == todayDate) {
            return "Today"
        } else {
            return SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
        }
    }

    /**
     * The number of session models only, without the loading row that getItemCount may add.
     */
    val count: Int
        get() = mValues.size

    /**
     * position must index mValues, so it cannot be the loading row.
     */
    fun removeValue(position: Int) {
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Only redraws the row, so the caller must change the model at that position before calling
     * this.
     */
    fun updateValue(position: Int) {
        notifyItemChanged(position)
    }

    fun addData(listItems: ArrayList<OnlineClassLinkModel>) {
        // The old size is where the appended items start in the list.
        val size: Int = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(size, mValues.size)
    }

    fun clearData() {
        mValues.clear()
        // Redraws every row, including the loading row if hasLoading is still set.
        notifyDataSetChanged()
    }

    /**
     * Callbacks for row taps and the more icon. onMoreClicked also passes the tapped ImageView.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassLinkModel, position: Int)
        fun onMoreClicked(item: OnlineClassLinkModel, position: Int,imageView: ImageView)
        fun onDeleteClick(item: OnlineClassLinkModel, pos: Int)
    }
}
