/*
 * Lists an online class's study material by file name and, for the teacher role, adds one extra
 * "add" tile after the last document. Document rows and the add tile forward taps to the
 * listener's three callbacks: open, add and remove. The adapter never changes mValues itself, so
 * after an add or remove the list must be updated and the adapter notified from outside.
 */
package com.valvirix.sactin.eLearn.student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

// The study material of an online class; a teacher also gets an "add" tile and a remove button on each.
class DocumentsAdapter(
    private val mValues: ArrayList<DocumentModel>,
    private val mListener: OnListClickListener?,
    private val role: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: DocumentModel)
        fun onAddClicked()
        fun onRemoveClicked(item: DocumentModel)
    }

    /**
     * Recomputed from role on each access; only the teacher code enables editing.
     */
    private val canEdit: Boolean get() = role == SMSUtils.TEACHER_CODE

    /**
     * Type 1 is the add tile at index mValues.size, one past the last document. With 3 documents
     * and editing on, position 3 is the add tile and positions 0 to 2 are documents.
     */
    override fun getItemViewType(position: Int): Int = if (canEdit && position == mValues.size) 1 else 2

    /**
     * The extra slot exists only for editors, matching getItemViewType.
     */
    override fun getItemCount(): Int = if (canEdit) mValues.size + 1 else mValues.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) AddHolder(inflater.inflate(R.layout.list_item_document_add, parent, false))
        else ViewHolder(inflater.inflate(R.layout.list_item_document, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add tile has no data, so binding only wires its click.
        if (holder is AddHolder) {
            holder.itemView.setOnClickListener { mListener?.onAddClicked() }
            return
        }
        // Any holder that isn't an AddHolder was created as a ViewHolder, so this cast holds.
        holder as ViewHolder
        val item = mValues[position]
        // Shows only what follows the last slash, so "uploads/docs/notes.pdf" becomes "notes.pdf";
        // a value with no slash shows whole.
        holder.textViewName.text = item.material.substringAfterLast('/')
        holder.imageViewRemove.visibility = if (canEdit) View.VISIBLE else View.GONE
        // The remove listener is set even when the icon is hidden; a GONE view gets no taps.
        holder.imageViewRemove.setOnClickListener { mListener?.onRemoveClicked(item) }
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val imageViewRemove: ImageView = mView.findViewById(R.id.imageViewRemove)
    }

    inner class AddHolder(mView: View) : RecyclerView.ViewHolder(mView)
}
