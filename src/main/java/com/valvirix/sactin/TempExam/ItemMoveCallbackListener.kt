/*
 * Drives drag-to-reorder of the PdfImagesAdapter page photos through ItemTouchHelper, with swiping
 * turned off. When a drag starts, it shows textViewRemove and tells the adapter. On every frame
 * while the finger is down, it records in removeFlag whether the dragged row overlaps that view.
 * When the drag ends, it hides the view and passes the final removeFlag to the adapter's
 * onRowClear. Moves between slots go to onRowMoved as they happen.
 */
package com.valvirix.sactin.TempExam

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

// Drag a photo to reorder the pages; dropping it on [textViewRemove] asks to remove it
class ItemMoveCallbackListener(
    private val adapter: Listener,
    private val textViewRemove: TextView
) : ItemTouchHelper.Callback() {

    /**
     * True while the dragged row overlaps textViewRemove. It is reset when each drag starts and
     * again after each drag ends.
     */
    private var removeFlag = false

    /**
     * With long-press dragging off, a drag only begins when something calls
     * ItemTouchHelper.startDrag.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // A row can be dragged in all four directions, which suits a grid as well as a list. The
        // swipe flags are 0.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // The positions are read at this moment, so the adapter gets the current from and to
        // slots. Returning true tells ItemTouchHelper the move was applied.
        adapter.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Only non-idle states on PdfImagesAdapter holders start remove mode. The idle call that
        // ends a drag comes with a null holder and is handled by clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is PdfImagesAdapter.ViewHolder) {
            removeFlag = false
            textViewRemove.visibility = View.VISIBLE
            adapter.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // Only frames drawn while the finger is down update the flag. Frames of the settle
        // animation after release keep the last value, so the point where the row was dropped
        // decides the outcome.
        if (isCurrentlyActive) removeFlag = isOver(viewHolder.itemView, textViewRemove)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        textViewRemove.visibility = View.GONE
        // Runs after the row has settled. The adapter decides what a true removeFlag means.
        if (viewHolder is PdfImagesAdapter.ViewHolder) adapter.onRowClear(viewHolder, removeFlag)
        removeFlag = false
    }

    /**
     * Builds the dragged row's rectangle from its screen position shifted by its translation, then
     * checks it against the target's screen rectangle. Example: a row at (100, 400) with
     * translationY -300 and size 200x150 gives (100,100)-(300,250). A target at (0,50) sized
     * 1080x120 gives (0,50)-(1080,170). The two overlap, so the result is true. A target that is
     * not visible always gives false.
     */
    private fun isOver(item: View, target: View): Boolean {
        val a = IntArray(2).also { item.getLocationOnScreen(it) }
        val b = IntArray(2).also { target.getLocationOnScreen(it) }
        val itemRect = Rect(a[0] + item.translationX.toInt(), a[1] + item.translationY.toInt(), 0, 0)
        itemRect.right = itemRect.left + item.width
        itemRect.bottom = itemRect.top + item.height
        return target.visibility == View.VISIBLE && Rect.intersects(itemRect, Rect(b[0], b[1], b[0] + target.width, b[1] + target.height))
    }

    interface Listener {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(itemViewHolder: PdfImagesAdapter.ViewHolder)
        fun onRowClear(itemViewHolder: PdfImagesAdapter.ViewHolder, removeFlag: Boolean)
    }

    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
        fun onDragEnd(viewHolder: RecyclerView.ViewHolder, delete: Boolean)
    }
}
