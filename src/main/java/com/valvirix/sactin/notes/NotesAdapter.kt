/*
 * Keeps notes in one flat list. Before the first note of each new date it inserts a date header
 * row, which is a copy of that note with viewType 1. Pages arrive through addData, and temp_date
 * carries the last header's date across calls, so a page that continues the same day adds no
 * second header. While hasLoading is true, a trailing loading row of type 2 follows the list.
 */
package com.valvirix.sactin.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

// Note folders under date headers (viewType 1), with a loading row while more pages follow
class NotesAdapter(private val listener: OnListClickListener, private val user: SharedPrefManager.User) :
    RecyclerView.Adapter<NotesAdapter.ViewHolder>() {

    val mValues = ArrayList<NotesModel>()
    /**
     * The first ten characters of created_at for the last header added.
     */
    var temp_date = ""
    private var hasLoading = false

    interface OnListClickListener {
        fun onListClick(item: NotesModel, pos: Int)
        fun onListLongPress(item: NotesModel, position: Int)
    }

    fun setHasLoading(loading: Boolean) {
        hasLoading = loading
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<NotesModel>) {
        for (note in list) {
            // The first ten characters are taken as the day, which the header binding parses as
            // yyyy-MM-dd.
            val date = note.created_at.take(10)
            if (date != temp_date) {
                temp_date = date
                // Example: three notes whose days read A, A, B become header A, note, note, header
                // B, note.
                mValues.add(note.copy(viewType = 1))
            }
            // The header is a copy, so setting the original note to 0 here does not change the
            // header's type.
            note.viewType = 0
            mValues.add(note)
        }
        notifyDataSetChanged()
    }

    /**
     * The new note lands above the first header, with no header of its own.
     */
    fun addItem(note: NotesModel) {
        note.viewType = 0
        mValues.add(0, note)
        notifyDataSetChanged()
    }

    fun removeNotesListAt(pos: Int) {
        mValues.removeAt(pos)
        notifyDataSetChanged()
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /** The number of folders (without date headers). */
    fun getCount(): Int = mValues.count { it.viewType == 0 }

    /**
     * A position equal to the list size is reached only while hasLoading adds the extra row.
     */
    override fun getItemViewType(position: Int): Int = if (position == mValues.size) 2 else mValues[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = when (viewType) {
            1 -> R.layout.list_item_notes_date
            2 -> R.layout.list_item_loading
            else -> R.layout.list_item_notes
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loading row shows its layout as is.
        if (position == mValues.size) return
        val item = mValues[position]
        if (item.viewType == 1) {
            holder.textViewDate?.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", item.created_at.take(10))
            return
        }
        holder.textViewTopic?.text = item.vchr_e_note_topic
        // Teachers see subject, class and division, trimmed when parts are missing; everyone else
        // sees the subject name only.
        holder.textViewSubject?.text = if (user.role == SMSUtils.TEACHER_CODE)
            "${item.subject?.subject_name ?: ""} ${item.subject?.class_name ?: ""} ${item.subject?.division_name ?: ""}".trim()
        else item.subject?.subject_name
        // Example: 3 contents with publish status 0 show "3 files (private)".
        holder.textViewCount?.text = "${item.contents_count} files" + if (item.int_publish_status == 0) " (private)" else ""
        // adapterPosition is read at tap time, so it counts header rows and follows removals.
        holder.itemView.setOnClickListener { listener.onListClick(item, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            listener.onListLongPress(item, holder.adapterPosition)
            true
        }
    }

    override fun getItemCount(): Int = mValues.size + if (hasLoading) 1 else 0

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDate: TextView? = mView.findViewById(R.id.textViewDate)
        val textViewTopic: TextView? = mView.findViewById(R.id.textViewTopic)
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)
        val textViewCount: TextView? = mView.findViewById(R.id.textViewCount)
    }
}
