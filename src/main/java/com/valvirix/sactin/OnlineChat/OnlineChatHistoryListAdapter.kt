/*
 * Turns a list of OnlineChatModel into chat-history rows, each showing the item's users_name as
 * its title and its description below. onCreateViewHolder inflates one row layout per holder.
 * onBindViewHolder fills in the text, stores the item as the row's tag and passes taps to the
 * optional listener. The item count is the list's size, so the list given to the constructor
 * decides which rows appear.
 */
package com.valvirix.sactin.OnlineChat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.util.ArrayList

class OnlineChatHistoryListAdapter(private var mValues: ArrayList<OnlineChatModel>, private val mListener: OnListClickListener?) : RecyclerView.Adapter<OnlineChatHistoryListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }


    /**
     * A recycled row gets a new click listener on every bind, so a tap reports the item bound to
     * it now, not an earlier one. When mListener is null, the safe call skips and taps do nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.textViewTitle.text = item.users_name
        holder.textViewDescription.text = item.description

        // The tag holds the bound model, so code that has only the row view can read the item back
        // from it.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }

    }

    override fun getItemCount(): Int =  mValues.size


    /**
     * Child views are looked up once, when the holder is created, so each bind reuses these
     * references instead of searching the layout again.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(
        R.layout.list_item_user_online_chat_history, parent, false)) {
        var imageViewProfileChat: ImageView = itemView.findViewById(R.id.imageViewProfileChat)
        var textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
        var textViewDescription: TextView = itemView.findViewById(R.id.textViewDescription)
        var textViewTime: TextView = itemView.findViewById(R.id.textViewTime)

        var context: Context = itemView.context
    }

    interface OnListClickListener {
        fun onListClick(item: OnlineChatModel)
    }


}
