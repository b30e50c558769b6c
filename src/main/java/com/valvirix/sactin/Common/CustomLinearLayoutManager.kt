package com.valvirix.sactin.Common

import android.content.Context
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager for the chat lists, whose data change from listeners while laid out:
 * no predictive animations, and an inconsistent layout pass is logged instead of crashing.
 */
class CustomLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Predictive item animations need a pre-layout pass over old positions, and these lists change
     * from listeners during layout, so they are turned off.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // An IndexOutOfBoundsException from the base pass is logged and dropped, which leaves
            // that pass unfinished until the next layout.
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("CustomLinearLayoutMgr", "Inconsistency detected in RecyclerView", e)
        }
    }
}
