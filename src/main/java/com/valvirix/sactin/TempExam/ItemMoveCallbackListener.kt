package com.valvirix.sactin.TempExam

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

// Written for CreatePDFActivity (issue 14): drag a page image to reorder it, or drop it on
// [textViewRemove] (shown while dragging) to ask for its removal.
class ItemMoveCallbackListener(private val adapter: Listener, private val textViewRemove: TextView) : ItemTouchHelper.Callback() {

    private var removeFlag = false

    interface Listener {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(itemViewHolder: PdfImagesAdapter.ViewHolder)
        fun onRowClear(itemViewHolder: PdfImagesAdapter.ViewHolder, removeFlag: Boolean)
    }

    interface OnStartDragListener {
        fun onStartDrag(pPosition: RecyclerView.ViewHolder)
        fun onDragEnd(pPosition: RecyclerView.ViewHolder, delete: Boolean)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder is PdfImagesAdapter.ViewHolder) {
            removeFlag = false
            textViewRemove.visibility = View.VISIBLE
            adapter.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        if (isCurrentlyActive) {
            val item = Rect().also { viewHolder.itemView.getGlobalVisibleRect(it) }
            val remove = Rect().also { textViewRemove.getGlobalVisibleRect(it) }
            removeFlag = Rect.intersects(item, remove)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        textViewRemove.visibility = View.GONE
        if (viewHolder is PdfImagesAdapter.ViewHolder) adapter.onRowClear(viewHolder, removeFlag)
        removeFlag = false
    }
}
