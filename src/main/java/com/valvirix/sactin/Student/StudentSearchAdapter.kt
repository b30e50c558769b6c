/*
 * Shows paged student search results plus an optional loading row at the end. The owning screen
 * appends pages with addData, empties the list with clearData before a new search, and turns the
 * footer on or off with setHasLoading; each call refreshes the whole list. A tapped row is
 * reported to the listener with its StudentModel.
 */
package com.valvirix.sactin.Student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R

// The paged student search results, with a loading row at the end while more pages come
class StudentSearchAdapter(private val mListener: StudentSearchActivity.OnListClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids; the loading row is the only LOADING position.
     */
    private val ITEM = 0
    private val LOADING = 1
    private val mValues = ArrayList<StudentModel>()
    private var hasLoading = false

    /**
     * The footer sits at index mValues.size: with 20 students and loading on, positions 0–19 are
     * ITEM and 20 is LOADING.
     */
    override fun getItemViewType(position: Int): Int = if (position == mValues.size) LOADING else ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == LOADING) LoadingViewHolder(inflater.inflate(R.layout.list_item_loading, parent, false))
        else ViewHolder(inflater.inflate(R.layout.list_item_student, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has no data to bind.
        if (holder !is ViewHolder) return
        val item = mValues[position]
        holder.textViewName.text = item.student_name
        holder.textViewClass.text = "${item.class_name} ${item.division_name}"
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
        // The click handler is set again on every bind, so a recycled row always reports the
        // student currently shown in it.
        holder.itemView.setOnClickListener { mListener.onListClick(item) }
    }

    /**
     * Adds one row for the footer only while hasLoading is true.
     */
    override fun getItemCount(): Int = mValues.size + if (hasLoading) 1 else 0

    /**
     * Appends to the existing rows; callers clear first when a new search starts.
     */
    fun addData(list: ArrayList<StudentModel>) {
        mValues.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    fun setHasLoading(loading: Boolean) {
        hasLoading = loading
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
    }

    inner class LoadingViewHolder(mView: View) : RecyclerView.ViewHolder(mView)
}
