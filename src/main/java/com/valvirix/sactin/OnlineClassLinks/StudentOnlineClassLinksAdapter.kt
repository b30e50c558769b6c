/*
 * Shows online class sessions in a RecyclerView list, with an optional trailing loading row. The
 * adapter owns its list, which callers fill through addData, removeValue and clearData. The
 * hasLoading flag adds one extra position that getItemViewType maps to the loading layout. Binding
 * an item row fills its text, picks the Finished or Active state from the status, and attaches
 * click handlers. Those handlers open links, copy the recording link, or pass the item to the
 * optional listener.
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

class StudentOnlineClassLinksAdapter(private val mListener: OnListClickListener?) :
    RecyclerView.Adapter<StudentOnlineClassLinksAdapter.ViewHolder>() {
    /**
     * Backing list owned by the adapter; positions 0 until size map straight onto it, and the
     * loading row, when shown, sits at index size.
     */
    private val mValues: ArrayList<OnlineClassLinkModel> = ArrayList()
    /**
     * Callers must set this and then notify the adapter themselves, because getItemCount and
     * getItemViewType read it on every call.
     */
    var hasLoading: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View
        // View type 1 is the loading row; every other type inflates the class item layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_onlineclass_links, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only item rows are bound. Loading rows have all ViewHolder fields null, since their
        // layout lacks those ids, so they are left untouched.
        if (holder.itemViewType == 2) {
            val item = mValues[position]


            holder.textViewTopic!!.setText(item.class_title)
            holder.textViewSubjectName!!.setText(item.subject.subject_name)
            holder.textViewDescription!!.setText(item.online_class_description)
            // An empty or null description hides the view, so no blank gap is left in the row.
            if (item.online_class_description == null || item.online_class_description!!.length == 0) {
                holder.textViewDescription.visibility = View.GONE
            } else {
                holder.textViewDescription.visibility = View.VISIBLE
            }

            // Target type 1 also appends the division name after the class name.
            if (item.target_type == 1) {
                holder.textViewTeacherClass!!.setText(item.user.name + " , " + item.mclass.class_name + " " + item.division?.division_name)
            } else {
                holder.textViewTeacherClass!!.setText(item.user.name + " , " + item.mclass.class_name)
            }

            holder.textViewDateTime!!.setText(
                SMSUtils.getFormatedTime(holder.context, "yyyy-MM-dd HH:mm:ss", item.online_class_stime)
            )



            holder.textViewDuration!!.setText(formatMinutesIntoHumanReadable(item.online_class_duration))

            // Status 0 means finished: the join button is hidden and the recorded-session block
            // appears only when a video link is present. Any other status is shown as Active, with
            // join visible and the recording block hidden.
            if (item.online_class_status == 0) {
                if (holder.textViewSessionStatus != null) {
                    holder.textViewSessionStatus.setText("Finished")
                }
                if (holder.textViewSessionStatus != null) {
                    holder.textViewSessionStatus.setBackgroundResource(R.drawable.red_rounded_rect_4dp)
                }

                if (holder.buttonJoin != null) {
                    holder.buttonJoin.visibility = View.GONE
                }

                if (item.online_class_video_link == null || item.online_class_video_link!!.length == 0) {
                    holder.layout_recorded_session!!.visibility = View.GONE
                } else {
                    holder.layout_recorded_session!!.visibility = View.VISIBLE
                }
            } else {
                if (holder.textViewSessionStatus != null) {
                    holder.textViewSessionStatus.setText("Active")
                }
                if (holder.textViewSessionStatus != null) {
                    holder.textViewSessionStatus.setBackgroundResource(R.drawable.green_rounded_rect_4dp)
                }
                if (holder.buttonJoin != null) {
                    holder.buttonJoin.visibility = View.VISIBLE
                }

                holder.layout_recorded_session!!.visibility = View.GONE
            }

            // Listeners are re-set on every bind because holders are recycled; each closure
            // captures the item for this position, replacing the one from the previous item.
            holder.buttonJoin!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        // If no app can handle the link, or the link is null, the thrown exception
                        // is caught and an error toast is shown.
                        i.setData(Uri.parse(item.online_class_link))
                        holder!!.context.startActivity(i)
                    } catch (e: java.lang.Exception) {
                        Toasty.error(holder.context, "Unable to open link", Toast.LENGTH_SHORT).show()
                    }
                }
            })
            if (holder.linearLayoutCopyLink != null) {
                holder.linearLayoutCopyLink.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val videoLink = item.online_class_video_link
                        // A null video link makes the tap do nothing; an empty one is still
                        // copied.
                        if (videoLink != null) {
                            copyToClipboard(
                                holder!!.context,
                                videoLink
                            )
                            Toast.makeText(holder!!.context, "link copied", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }

            holder.buttonView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.setData(Uri.parse(item.online_class_video_link))
                        holder!!.context.startActivity(i)
                    } catch (e: java.lang.Exception) {
                        Toasty.error(holder.context, "Unable to open link", Toast.LENGTH_SHORT).show()
                    }
                }
            })


            // The tag lets code holding only the row view recover its model.
            holder.itemView.setTag(item)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (null != mListener) {
                        mListener!!.onListClick(item)
                    }
                }
            })

            holder.imageViewMore!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (null != mListener) {
                        // adapterPosition is read at click time, so the position reflects any
                        // removals made since the bind.
                        mListener.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore)
                    }
                }
            })
        }
    }

    /**
     * If the clipboard service is unavailable, the call returns null and nothing is copied.
     */
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = ContextCompat.getSystemService(
            context,
            ClipboardManager::class.java
        )
        val clip = ClipData.newPlainText("label", text)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * Converts fractional minutes to whole milliseconds, then splits them into days, hours,
     * minutes and seconds and adds only the nonzero parts. For example, 90.5 gives 5430000 ms,
     * which becomes "1 Hr 30 min 30 sec ", and 1500 gives "1 d 1 Hr ". Zero yields an empty
     * string, and each part ends with a trailing space.
     */
    private fun formatMinutesIntoHumanReadable(durationinminutes: Double): String {
        val durationInMillis = (durationinminutes * 60 * 1000).toLong()  ///to convert minutes to seconds and again to milliseconds

        val seconds = durationInMillis / 1000 % 60
        val minutes = durationInMillis / (1000 * 60) % 60
        val hours = durationInMillis / (1000 * 60 * 60) % 24
        val days = (durationInMillis / (1000 * 60 * 60 * 24)).toInt()


        var result = ""

        if (days != 0)
            result += String.format("%d d ", days)
        if (hours != 0L)
            result += String.format("%d Hr ", hours)
        if (minutes != 0L)
            result += String.format("%02d min ", minutes)
        if (seconds != 0L)
            result += String.format("%02d sec ", seconds)



        return result
    }

    override fun getItemCount(): Int {
        // The extra slot is the loading row at the end.
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position one past the last item, and only while hasLoading is true, is the
        // loading row.
        if (mValues.size == position && hasLoading) {
            return 1
        } else {
            return 2
        }
    }

    /**
     * Returns "Today" when the given yyyy-MM-dd HH:mm:ss timestamp falls on the device's current
     * date; otherwise it returns a "MMM dd" form.
     */
    fun getFormatedDate(date: String): String {
        val cal = Calendar.getInstance()

        val dd = cal[Calendar.DAY_OF_MONTH]
        val mm = cal[Calendar.MONTH] + 1
        val yyyy = cal[Calendar.YEAR]
        // Day and month are unpadded here; passing the string through changeDateFormat lets both
        // compared values come from the same dd/MM/yyyy formatter.
        val calendardate = "$dd/$mm/$yyyy"

        val newdateFormat =
            SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", calendardate)
        val currentdateFormat =
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)

        if (currentdateFormat == newdateFormat) {
            return "Today"
        } else {
            return SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
        }
    }

    /**
     * Fields are nullable because the loading layout shares this holder type and has none of these
     * views.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewSubjectName: TextView?
        val textViewTeacherClass: TextView?
        val textViewSessionStatus: TextView?
        val textViewDuration: TextView?
        val textViewTopic: TextView?
        val textViewDescription: TextView?
        val textViewDateTime: TextView?
        val imageViewMore: ImageView?
        val buttonJoin: AppCompatButton?
        val layout_recorded_session: ConstraintLayout?
        val linearLayoutCopyLink: LinearLayout?
        val buttonView: AppCompatButton?

        val context: Context

        init {

            textViewSubjectName = view.findViewById<TextView>(R.id.textViewSubjectName)
            textViewTeacherClass = view.findViewById<TextView>(R.id.textViewTeacherClass)
            textViewSessionStatus = view.findViewById<TextView>(R.id.textViewSessionStatus)
            textViewTopic = view.findViewById<TextView>(R.id.textViewTopic)
            textViewDescription = view.findViewById<TextView>(R.id.textViewDescription)
            textViewDateTime = view.findViewById<TextView>(R.id.textViewDateTime)
            imageViewMore = view.findViewById<ImageView>(R.id.imageViewMore)
            textViewDuration = view.findViewById<TextView>(R.id.textViewDuration)
            buttonJoin = view.findViewById<AppCompatButton>(R.id.buttonJoin)
            layout_recorded_session =
                view.findViewById<ConstraintLayout>(R.id.layout_recorded_session)
            linearLayoutCopyLink =
                view.findViewById<LinearLayout>(R.id.linearLayoutCopyLink)
            buttonView = view.findViewById<AppCompatButton>(R.id.buttonView)

            context = itemView.context
        }
    }

    fun getCount(): Int {
        return mValues.size
    }

    /**
     * The position must be a valid index into the list, or removeAt throws.
     */
    fun removeValue(position: Int) {
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * The starting index is captured before appending so the notification begins at the first new
     * item.
     */
    fun addData(listItems: ArrayList<OnlineClassLinkModel>) {
        val i = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(i, mValues.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * Receives row taps and taps on the more icon; the second call also gets the icon view, for
     * anchoring.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassLinkModel)
        fun onMoreClicked(item: OnlineClassLinkModel, position: Int, imageView: ImageView)
    }
}
