/*
 * Shows a list of image URIs as numbered pages and lets the user reorder them by dragging. A long
 * press on an image asks the drag listener to start a drag. During the drag, onRowMoved reorders
 * the shared list in place, and onRowClear ends the drag and rebinds every row so page numbers
 * match new positions. Tapping an image opens it in a full-size popup.
 */
package com.valvirix.sactin.TempExam

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow

import java.util.Collections

/**
 * The caller's list is swapped in place by onRowMoved, so it must support element replacement or
 * the swap throws.
 */
class PdfImagesAdapter(
    private val mValues: List<Uri>,
    private val startDragListener: ItemMoveCallbackListener.OnStartDragListener
) : RecyclerView.Adapter<PdfImagesAdapter.ViewHolder>(),
    ItemMoveCallbackListener.Listener {

    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val image: ImageView = mView.findViewById(R.id.image)
        val textViewPageNumber: TextView = mView.findViewById(R.id.textViewPageNumber)
        val context: Context = itemView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_answer_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val uri: Uri = mValues[position]
        holder.image.setImageURI(uri)

        // Page numbers are one-based and taken from the bound position, so they stay stale after a
        // move until the row is rebound.
        holder.textViewPageNumber.text = (position + 1).toString()

        holder.itemView.findViewById<ImageView>(R.id.image).setOnLongClickListener {
            startDragListener.onStartDrag(holder)
            return@setOnLongClickListener true
        }

        holder.image.setOnClickListener {
            PhotoFullPopupWindow(
                holder.context,
                R.layout.popup_photo_full,
                holder.image,
                null,
                null,
                uri
            )
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {

        // Shift the item step by step so the other items keep their relative order
        if (fromPosition < toPosition) {
            // Moving from 1 to 3 swaps (1,2) then (2,3), so the item ends at 3 and the items that
            // were at 2 and 3 shift up one.
            for (i in fromPosition until toPosition) {
                Collections.swap(this.mValues, i, i + 1)
            }
        } else {
            // Moving from 3 to 1 swaps (3,2) then (2,1).
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(this.mValues, i, i - 1)
            }
        }

        // This only moves the row on screen; the other rows keep their old page labels here.
        notifyItemMoved(fromPosition, toPosition)

    }

    override fun onRowSelected(itemViewHolder: ViewHolder) {
        // do nothing.
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onRowClear(itemViewHolder: ViewHolder, removeFlag: Boolean) {
        startDragListener.onDragEnd(itemViewHolder, removeFlag)
        // Rebinding every row after the drop refreshes all page numbers shifted by the move.
        notifyDataSetChanged()
    }
}
