/*
 * Shows conference members in a RecyclerView, one row per member with name, class name and a
 * profile photo loaded by Glide, and reports a tapped row's member to the listener given at
 * construction. The adapter owns its member list, which starts empty and is changed one member at
 * a time. Appending and removing by stream_id each send a single-item notification, so only the
 * affected row is inserted or removed.
 */
package com.valvirix.sactin.Conference

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.R

class MemeberListConferenceAdapter(var listener: OnListClickListener) :
        RecyclerView.Adapter<MemeberListConferenceAdapter.ViewHolder>() {
    /**
     * Backing list for the rows; only addMemeber and removeMember change it, and each of them
     * notifies the adapter.
     */
    private val mValues: ArrayList<ConferenceMemberModel> = ArrayList()
    var hasLoading: Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_classroom_member, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.name
        holder.textViewClass.text = item.class_name
        // The empty-profile drawable shows while the photo loads.
        Glide.with(holder.context).load(item.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
        // The click listener is set again on every bind, so a reused row reports the member it was
        // last bound to.
        holder.itemView.setOnClickListener {
            listener.onListClick(item)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    fun addMemeber(member: ConferenceMemberModel) {
        mValues.add(member)
        // The new member is appended, so its row is the last one: with 3 members before the call,
        // the new row is at index 3.
        notifyItemInserted(mValues.size-1)
    }

    fun removeMember(stream_id: String) {
        // Only the first member whose stream_id equals the argument is removed. If none matches,
        // the list stays the same and no notification is sent.
        val match: ConferenceMemberModel? = mValues.firstOrNull {
            it.stream_id.equals(stream_id)
        }
        match?.let {
            // The index is read before removal because notifyItemRemoved needs the position the
            // row had.
            val index = mValues.indexOf(it)
            mValues.remove(it)
            notifyItemRemoved(index)
        }
    }


    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var imageViewProfile: ImageView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
        var textViewTitle: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
        var textViewClass: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClass)
        var context: Context = itemView.context
    }

    interface OnListClickListener {
        fun onListClick(member: ConferenceMemberModel)
    }

}
