/*
 * Feeds a RecyclerView with newsletter rows plus an optional trailing loading row, which
 * hasLoading turns on and off. Items live in mValues and are changed by addData, clearData and
 * removeNews, each followed by its own notify call. Binding fills a row and passes taps and long
 * presses to OnListClickListener and publish-switch toggles to switchListener.
 */
package com.valvirix.sactin.newsletter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

class NewsLetterAdapter(
    listener: OnListClickListener, mlistener:switchListener
) :
    RecyclerView.Adapter<NewsLetterAdapter.ViewHolder>() {

    // the loading row at the end: the list is told when it comes or goes
    var hasLoading = false
        set(value) { field = value; notifyDataSetChanged() }
    var mValues: ArrayList<NewsLettersModel> = ArrayList<NewsLettersModel>()
    val listener: OnListClickListener = listener
    val mlistener: switchListener= mlistener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        view = if (viewType == 1) {
            val context: Context = parent.context
            LayoutInflater.from(context).inflate(R.layout.layout_loading, parent, false)
        } else {
            val context: Context = parent.context
            LayoutInflater.from(context).inflate(R.layout.list_item_news, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Only news rows are bound, because the loading row has no item behind it; its position
        // equals mValues.size, so reading mValues there would be out of range.
        if (holder.getItemViewType() == 2) {
            val item: NewsLettersModel = mValues.get(position)
            // Each view lookup in ViewHolder may be null because the loading layout has none of
            // these views. The image view is forced non-null below, so list_item_news has to
            // contain imageViewNews.
            if (holder.textViewContent != null) holder.textViewContent!!.text =
                item.text_newsletter_content
            if (holder.textViewStartDate != null) holder.textViewStartDate!!.text =
                "show from: " + item.date_newsletter_start_date
            if (holder.textViewEndDate != null) holder.textViewEndDate!!.text =
                "show till: " + item.date_newsletter_end_date

            // The image path from the item is added to the end of the API base URL, and the
            // newsletter icon is shown while the request is in progress.
            Glide.with(holder.itemView.context)
                .load(APIClient.BASE_URL.toString() + item.vchr_newsletter_image)
                .apply(RequestOptions().placeholder(R.drawable.ic_newsletter))
                .into(holder.imageViewNews!!)

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener.onlistclicked(item)
                }
            })
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    // adapterPosition is read when the press happens rather than taken from
                    // position, so it still points at this row after earlier removals and can be
                    // passed to removeNews.
                    listener.onListLongPress( item,holder.adapterPosition)
                    return true
                }

            })

            if(holder.switchPublish!=null)
            {
                // A published status of 1 checks the switch and any other value unchecks it. This
                // is set before the listener below is attached, so that listener does not react to
                // the bind itself.
                holder.switchPublish!!.isChecked=item.int_newsletter_publish_status == 1
            }

            if(holder.switchPublish!=null)
            {
                holder.switchPublish!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    // Reports the user's toggle as status 1 for on and 0 for off, the same values
                    // that int_newsletter_publish_status uses.
                    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                        if(isChecked)
                        {
                           mlistener.publishnews(item,1)
                        }else
                        {
                            mlistener.publishnews(item,0)
                        }
                    }

                })
            }


        }
    }


    override fun getItemCount(): Int {
        return if (hasLoading) {
            mValues.size + 1
        } else mValues.size
    }


    // 1 = loading footer after the last item, 2 = news item
    override fun getItemViewType(position: Int): Int {

        // Example: with 10 items and hasLoading true, getItemCount is 11. Position 10 is the only
        // one equal to mValues.size, so it alone gets type 1.
        return if (mValues.size == position && hasLoading) {
            1
        } else 2
    }

    /**
     * Removing the switch listener here stops a reused holder from sending publishnews for its old
     * item when the next bind sets isChecked.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        if(holder.switchPublish!=null)
        {
            holder.switchPublish!!.setOnCheckedChangeListener(null)
        }

    }
    val count: Int
        get() = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val imageViewNews: ImageView? =mView.findViewById(R.id.imageViewNews);
        val textViewContent: TextView? =mView.findViewById(R.id.textViewContent);
        val textViewStartDate: TextView? =mView.findViewById(R.id.textViewStartDate);
        val textViewEndDate: TextView? =mView.findViewById(R.id.textViewEndDate);
        val switchPublish: SwitchCompat? =mView.findViewById(R.id.switchPublish)


        val  context: Context ;

        init {
            context = mView.context
        }
    }

    /**
     * Appends a page after the current items and starts the notification at the previous size. For
     * example, 10 existing items plus 5 new ones notify from position 10.
     */
    fun addData(listItems: ArrayList<NewsLettersModel>) {
        val size: Int = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(size, mValues.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    interface OnListClickListener {
        fun onlistclicked(item: NewsLettersModel)
        fun onListLongPress(item: NewsLettersModel, pos:Int)
    }

    interface switchListener
    {
        fun publishnews(item: NewsLettersModel, status:Int)
    }

    /**
     * Deletes the item at pos and animates its removal. pos must be a valid index into mValues,
     * such as the position from onListLongPress, or removeAt throws IndexOutOfBoundsException.
     */
    fun removeNews(pos: Int){
        mValues.removeAt(pos)
        notifyItemRemoved(pos)
    }
}
