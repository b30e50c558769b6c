/*
 * Turns a list of UserDetailsModel into rows showing a user's capitalised name, an online marker
 * and a profile picture. onBindViewHolder sets the name through SMSUtils.CapitaliseFirst and shows
 * viewOnline only when is_online is true. It also loads the picture with Glide from
 * APIClient.BASE_URL followed by user_image, showing empty_profile until the load finishes. Taps
 * pass the bound item to the optional listener.
 */
package com.valvirix.sactin.OnlineChat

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
import com.valvirix.sactin.Chat.UserDetailsModel
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

class OnlineChatOnlineUsersLIstAdapter(private var mValues: ArrayList<UserDetailsModel>, private val mListener: OnListClickListener?) : RecyclerView.Adapter<OnlineChatOnlineUsersLIstAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.textViewTitle.text = SMSUtils.CapitaliseFirst(item.user_name.toString())

        // Both branches set the visibility because holders are reused. Without the else, a row
        // rebound to an offline user could keep the marker from an earlier online user. GONE also
        // removes the marker's space from the layout.
        if( item.is_online)
        {
            holder.viewOnline.visibility= View.VISIBLE
        }
        else
        {
            holder.viewOnline.visibility= View.GONE
        }

        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            mListener?.onListClick(item)
        }

        // The URL is plain string concatenation with no separator added, so BASE_URL and
        // user_image together must supply any slash. Loading into the same ImageView cancels that
        // view's earlier pending Glide load, so a recycled row does not end up showing the
        // previous user's picture.
        Glide.with(holder.context).load(APIClient.BASE_URL+item.user_image)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageViewProfile)
    }

    override fun getItemCount(): Int =  mValues.size


    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(
        R.layout.list_item_user_online_chat, parent, false)) {
        var imageViewProfile: ImageView = itemView.findViewById(R.id.imageViewProfile)
        var textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
        var viewOnline: View = itemView.findViewById(R.id.viewOnline)

        /**
         * Taken from the row view. Glide.with uses this context in onBindViewHolder, which ties
         * each image request to it.
         */
        var context: Context = itemView.context
    }

    interface OnListClickListener {
        fun onListClick(item: UserDetailsModel)
    }


}
