/*
 * Shows chat messages in a RecyclerView, with the newest message at index 0 and an optional
 * loading row after the last message. A message row uses one bubble layout: for each message type,
 * bind shows some views and hides the others, then sets the sender name and bubble background.
 * Clicks and long clicks go to an OnListClickListener. Voice playback goes to
 * VoicePlayClickListener and VoiceSeekListener, which get this adapter and the holder, so the
 * player state is kept on the adapter and shared by all rows.
 */
package com.valvirix.sactin.eLearn.student

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.R

class OnlineMessagesAdapter(private val mListener: OnListClickListener?,@JvmField val mActivity: Activity?,private val userId:Int,private val userRole:Int) : RecyclerView.Adapter<OnlineMessagesAdapter.ViewHolder>() {

    /**
     * Backing list, newest first because addMessage inserts at 0; the messages getter hands out
     * this same list.
     */
    private val mValues= ArrayList<MessageModel>()
    /**
     * Message-type codes compared with item.message_type; they are separate from the view-type
     * codes 1 and 2. Any value not handled below is bound like a text message.
     */
    private var TYPE_TEXT: Int = 1
    private var TYPE_IMAGE: Int = 2
    private var TYPE_VOICE: Int = 3
    private var TYPE_DOC: Int = 4

    /**
     * Player state lives on the adapter rather than on a row, so the listeners that get this
     * adapter can reach it from any holder.
     */
    @JvmField
    var mediaPlayer: MediaPlayer?=null
    @JvmField
    var now_playing=""
    @JvmField
    var previous_holder: ViewHolder?=null
    /**
     * -1 means no row is selected. While a row is selected, it gets the highlight colour and long
     * clicks are not reported.
     */
    var selected_position=-1

    /**
     * When true, one extra position is added after the messages for the loading row.
     */
    var hasLoading: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // View type 1 gets the loading layout. Its holder's findViewById lookups return null, so
        // onBindViewHolder must skip it.
        view = if (viewType==1)LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        else LayoutInflater.from(parent.context).inflate(R.layout.list_item_message_left, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only message rows are bound; the loading row stays as it was inflated.
        if (holder.itemViewType==2) {
            val item = mValues[position]

            // Both branches set the background because a recycled holder keeps the colour from its
            // last bind.
            if (selected_position == position) {
                holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.blue_selected_bg))
            } else {
                holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.transparent))
            }

            // Each branch sets the visibility of the text, image and voice views, since a reused
            // holder may still show the views of another message type.
            if (item.message_type == TYPE_TEXT) {
                holder.textViewMessage!!.text = item.message
                holder.textViewMessage!!.visibility = View.VISIBLE
                holder.imageViewImage!!.visibility = View.GONE
                holder.layout_voice!!.visibility = View.GONE

            } else if (item.message_type == TYPE_IMAGE) {
                holder.textViewMessage!!.text = item.message
                holder.imageViewImage!!.visibility = View.VISIBLE
                holder.layout_voice!!.visibility = View.GONE

                Glide.with(holder.context)
                    .load(item.image)
                    .apply(RequestOptions().placeholder(R.color.grey)).into(holder.imageViewImage!!)

                // An image with an empty caption hides the text view, so only the picture shows.
                if (item.message.isEmpty()) holder.textViewMessage!!.visibility = View.GONE
                else holder.textViewMessage!!.visibility = View.VISIBLE
            }
            else if(item.message_type == TYPE_VOICE) {
                // Voice rows leave the text unset because the text view is hidden.
                holder.layout_voice!!.visibility = View.VISIBLE
                holder.textViewMessage!!.visibility = View.GONE
                holder.imageViewImage!!.visibility = View.GONE

            }else {
                holder.textViewMessage!!.text = item.message
                holder.textViewMessage!!.visibility = View.VISIBLE
                holder.imageViewImage!!.visibility = View.GONE
                holder.layout_voice!!.visibility = View.GONE
            }

            // The listener gets the ImageView as well as the message.
            holder.imageViewImage!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (null != mListener) {
                        mListener.onImageCLick(item,holder.imageViewImage!!)
                    }
                }
            })
            holder.textViewTime!!.text = SMSUtils.getFormatedTime(holder.context, item.created_at)

            // Both id and role must match. The same id with a different role is shown as another
            // person, with their name and the other bubble.
            if(item.senderId == userId && item.senderRole == userRole) {
                holder.textViewName!!.text = "Me"
                holder.layout_chat!!.setBackgroundResource(R.drawable.left_chat_bubble_sender_bg)
            }else {
                holder.textViewName!!.text = item.senderName
                holder.layout_chat!!.setBackgroundResource(R.drawable.left_chat_bubble_bg)
            }

            holder.itemView.tag = item
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (null != mListener) {
                        mListener.onListClick(item)
                    }
                }
            })

            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // Returning true consumes the long press even when it is not reported, so no
                    // ordinary click follows it. holder.adapterPosition is read at press time, so
                    // it follows later inserts at index 0.
                    if (selected_position == -1) {
                        if (null != mListener) {
                            mListener.onListLongClick(item, holder.adapterPosition)
                        }
                    }
                    return true
                }
            })

            // The avatar URL is APIClient.BASE_URL joined directly with senderImage.
            Glide.with(holder.context)
                    .load(APIClient.BASE_URL+item.senderImage)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile!!)

                // The seek bar is reset and the play listener is rebuilt on every bind, so a
                // recycled row starts at 0 and plays its own message.
                holder.appCompatSeekBar!!.setProgress(0);
                holder.appCompatSeekBar!!.setOnSeekBarChangeListener(holder.onseekchnagelistener)
                holder.imageViewPlay!!.setOnClickListener(VoicePlayClickListener(this,holder,item))


        }
    }

    override fun getItemCount(): Int {
        // For example, 20 messages with hasLoading gives 21 positions, and the loading row is at
        // position 20.
        return if (hasLoading) {
            mValues.size + 1
        }else mValues.size
    }

    // 1 = loading footer after the last message, 2 = message row
     override  fun getItemViewType(position: Int): Int {
        // Position 20 with 20 messages and hasLoading gives 1 (loading); every other position
        // gives 2.
        return  if (mValues.size == position && hasLoading) {
            1
        } else {
            2
        }
    }


    val count: Int
        get() = mValues.size

    /**
     * Appends older messages at the end. With 10 existing and 5 new, this calls
     * notifyItemRangeChanged(10, 15).
     */
    fun addData(listItems: java.util.ArrayList<MessageModel>) {
        val size=mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(size,mValues.size)
    }

    /**
     * The new message goes to the top at index 0, and every existing row moves down one position.
     */
    fun addMessage(message:MessageModel) {
        mValues.add(0, message)
        notifyItemInserted(0)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * Implemented by the screen that owns the list; onListLongClick gets the adapter position at
     * the time of the press.
     */
    interface OnListClickListener {
        fun onListClick(item: MessageModel)
        fun onImageCLick(item: MessageModel,imageView: ImageView)
        fun onListLongClick(item: MessageModel,pos:Int)
        fun onVoicePlayClicked(item: MessageModel,imageViewPlay: ImageView, appCompatSeekBar: AppCompatSeekBar, textViewVoiceTime: TextView, textViewVoiceTotalTime: TextView)
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it do not notify the
     * adapter.
     */
    val messages: java.util.ArrayList<MessageModel>
        get() = mValues

    /**
     * Inner class, so it can reach the adapter; every view field stays null when the holder wraps
     * the loading layout.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        // Views are absent (null) when the holder wraps the loading layout
        val textViewMessage: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMessage)
        val textViewName: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        val imageViewProfile: CircleImageView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
        val layout_chat: ConstraintLayout? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.layout_chat)
        val textViewTime: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        val imageViewImage: ImageView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewImage)

        val layout_voice: ConstraintLayout? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.layout_voice)
        /**
         * Per-holder playback flag, kept separate from the adapter-wide player fields.
         */
        var isplaying=false
        var imageViewPlay: ImageView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewPlay)
        var appCompatSeekBar: AppCompatSeekBar? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.appCompatSeekBar)
        var textViewVoiceTime: TextView? = mView.findViewById(R.id.textViewVoiceTime)
        var textViewVoiceTotalTime: TextView? = mView.findViewById(R.id.textViewVoiceTotalTime)
        var progressVoice: ProgressBar? = mView.findViewById(R.id.progressVoice)

        val onseekchnagelistener: SeekBar.OnSeekBarChangeListener
        val context: Context = mView.context

        init {
            // One seek listener per holder, built once here. It is handed the holder, and
            // onBindViewHolder attaches it to the seek bar on every bind.
            this.onseekchnagelistener = VoiceSeekListener(this)

        }

    }
}
