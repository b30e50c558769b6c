/*
 * Lists a note folder's entries from the list it is given, showing each one's title and content
 * text. A tap and a long press are both handed to the listener with the entry; the long press also
 * passes the entry's current position.
 */
package com.valvirix.sactin.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

// The links and files of a note folder: title and address; a long press lets the teacher act on one
class NotesFilesAdapter(
    private val mValues: ArrayList<NotesFileModel>,
    private val listener: OnListClickListener,
    private val user: SharedPrefManager.User
) : RecyclerView.Adapter<NotesFilesAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: NotesFileModel)
        fun onListLongPress(item: NotesFileModel, pos: Int)
    }

    /**
     * Every row uses the same layout; there is one view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_note_file, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // A null title or content shows as empty text.
        holder.textViewTitle.text = item.vchr_content_title
        holder.textViewContent.text = item.vchr_content
        holder.itemView.setOnClickListener { listener.onListClick(item) }
        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so a normal click does not follow.
            listener.onListLongPress(item, holder.adapterPosition)
            true
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewContent: TextView = mView.findViewById(R.id.textViewContent)
    }
}
