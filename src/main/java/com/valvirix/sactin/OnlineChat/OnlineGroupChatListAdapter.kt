/*
 * Lists subjects as tappable rows in a RecyclerView, with an icon and background chosen from the
 * subject name. On construction the given list is sorted in place, so row positions follow that
 * order and the caller's list is reordered too. Binding fills a row from the model at its position
 * and sets a click that passes that model to the optional listener.
 */
package com.valvirix.sactin.OnlineChat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class OnlineGroupChatListAdapter(private val mValues: ArrayList<SubjectModel>, private var mListener: OnListClickListener?) :
    RecyclerView.Adapter<OnlineGroupChatListAdapter.ViewHolder>() {

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_user_online_group_chat, parent, false)) {
        lateinit var textViewSub: TextView
        lateinit var textViewClass: TextView
        lateinit var imageViewProfileChat: ImageView
        lateinit var context: Context

        init {
            textViewSub = itemView.findViewById(R.id.textViewSub)
            textViewClass = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewClass)
            imageViewProfileChat = itemView.findViewById(R.id.imageViewProfileChat)
            context = itemView.context
        }
    }

    interface OnListClickListener{
        fun onListClick(item: SubjectModel)
    }

    init {
        // This is a stable sort by class_id, then by id. For example, (class 2, id 1), (class 1,
        // id 5) and (class 1, id 3) become (1,3), (1,5), (2,1).
        mValues.sortWith(compareBy<SubjectModel>({ it.class_id }, { it.id }))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val items = mValues[position]
        holder.textViewSub.text =  items.subject_name
        // Class and division names are joined with a single space.
        holder.textViewClass.text =  items.class_name +" "+ items.division_name

        holder.imageViewProfileChat.setBackgroundResource(
            SubjectUtils.getSubjectBackgroundResource(items.subject_name)
        )
        holder.imageViewProfileChat.setImageResource(
            SubjectUtils.getSubjectIconResource(items.subject_name)
        )

        // The model is also stored as the row's tag.
        holder.itemView.tag = items
        // The lambda captures this position's model. With a null listener, a tap does nothing.
        holder.itemView.setOnClickListener {
            mListener?.onListClick(items)
        }
    }

    /**
     * An empty list gives no rows.
     */
    override fun getItemCount(): Int {
        return mValues.size
    }
}
