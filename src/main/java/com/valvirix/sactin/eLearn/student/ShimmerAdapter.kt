/*
 * Inflates count copies of one layout with nothing to bind, so they can stand in for rows while a
 * list loads.
 */
package com.valvirix.sactin.eLearn.student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

// Placeholder rows of the given layout, shown while a list loads.
class ShimmerAdapter(private val layout: Int, private val count: Int) : RecyclerView.Adapter<ShimmerAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    /**
     * Nothing to bind: the placeholder look comes entirely from the layout.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}

    override fun getItemCount(): Int = count

    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView)
}
