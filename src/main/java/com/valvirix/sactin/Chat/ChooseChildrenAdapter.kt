/*
 * Keeps a growing list of students added page by page through addData. Each student shows with
 * photo, name, class with division and guardian, and while hasLoading is set a loading row follows
 * the last one. A tap hands the bound student to the listener; nothing is selected or changed
 * here.
 */
package com.valvirix.sactin.Chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

// Paged list of students; a tap picks the student (and so the parent to chat with)
class ChooseChildrenAdapter(private val mListener: ChooseChildrenActivity.OnListClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public so the host can read the loaded students; changes made to it directly are not
     * announced to the RecyclerView.
     */
    val list = ArrayList<StudentModel>()
    private var hasLoading = false
    private val TYPE_ITEM = 0
    private val TYPE_LOADING = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_LOADING) {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_loading, parent, false)) {}
        } else {
            ViewHolder(inflater.inflate(R.layout.list_item_choose_children, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has no fields to bind.
        if (holder !is ViewHolder) return
        val item = list[position]
        holder.textViewName.text = item.student_name
        holder.textViewClass.text = "${item.class_name ?: ""} ${item.division_name ?: ""}"
        holder.textViewParent.text = item.guardian_name

        // The photo path is appended to the API base URL. Glide cancels any load still pending for
        // a recycled image view, and the placeholder shows until the new image arrives.
        Glide.with(holder.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageViewProfile)

        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }
    }

    /**
     * Position list.size is the loading row only while hasLoading is true; for 10 students that is
     * position 10 of a count of 11.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == list.size && hasLoading) TYPE_LOADING else TYPE_ITEM

    override fun getItemCount(): Int = if (hasLoading) list.size + 1 else list.size

    fun setHasLoading(hasLoading: Boolean) {
        this.hasLoading = hasLoading
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows and announces just that range; for example, 10 existing plus
     * 10 new inserts positions 10 to 19.
     */
    fun addData(items: ArrayList<StudentModel>) {
        val start = list.size
        list.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    fun clearData() {
        list.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewProfile: ImageView = mView.findViewById(R.id.imageViewProfile)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val textViewParent: TextView = mView.findViewById(R.id.textViewParent)
        val context: Context = mView.context
    }
}
