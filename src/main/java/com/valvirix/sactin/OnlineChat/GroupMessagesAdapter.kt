/*
 * Shows a group chat's messages in a RecyclerView: each message is bound to a left or right bubble
 * layout, decided by comparing its sender id and role with the current user's, and an optional
 * loading row can sit after the last message. Binding first hides every attachment section, then
 * reveals the one matching the message type and routes taps and long presses to the listener.
 * Voice playback uses one MediaPlayer held by the adapter, with previous_holder and now_playing
 * alongside it. The play button's click handler receives the adapter, and each row's seek bar
 * reacts only while its holder is the one stored in previous_holder.
 */
package com.valvirix.sactin.OnlineChat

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
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import java.util.concurrent.TimeUnit

class GroupMessagesAdapter(
    private val mListener: OnListClickListener?,
    val mActivity: Activity,
    private val userId: Int,
    private val userRole: Int
) : RecyclerView.Adapter<GroupMessagesAdapter.ViewHolder>() {
    private val mValues: ArrayList<OnlineMessageModel> = ArrayList()
    /**
     * When true, getItemCount reports one extra row, and getItemViewType makes that last position
     * a loading row.
     */
    var hasLoading = false
    val TYPE_LOADING = 1
    val TYPE_OTHERS = 2
    val TYPE_MY = 3

    /**
     * Shared by all rows; only the holder stored here may drive mediaPlayer from its seek bar.
     */
    var previous_holder: GroupMessagesAdapter.ViewHolder? = null
    var now_playing: String = ""
    var mediaPlayer: MediaPlayer? = null
    /**
     * Index of the highlighted row; -1 means no row is highlighted, and that is what lets long
     * presses through.
     */
    var selected_position = -1

    /**
     * Any view type other than loading or others gets the right-side layout, so TYPE_MY falls into
     * the last branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            if (viewType == TYPE_LOADING) {
                LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
            } else if (viewType == TYPE_OTHERS) {
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_left_chat, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_right_chat, parent, false)
            }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loading row has no message and no bound views, so it is skipped; this also keeps
        // mValues.get away from index size.
        if (holder.itemViewType != TYPE_LOADING) {
            val item = mValues.get(position)
            // Both branches set a colour, because a recycled view would otherwise keep the
            // highlight of the row it showed before.
            if (selected_position == position)
                holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.blue_selected_bg))
            else
                holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.transparent))

            // All three sections are hidden first, since a recycled holder may still show the
            // attachment of an earlier message; at most one is shown again below.
            holder.layout_image?.visibility = View.GONE
            holder.layout_voice?.visibility = View.GONE
            holder.layout_document?.visibility = View.GONE

            // A message with no text, such as an attachment alone, hides the text view rather than
            // leaving an empty bubble.
            if (item.message.length > 0) {
                holder.textViewMessage!!.text = item.message + "                              "
                holder.textViewMessage!!.visibility = View.VISIBLE
            } else
                holder.textViewMessage!!.visibility = View.GONE

            when (item.message_type) {
                OnlineMessageModel.TYPE_IMAGE -> {
                    holder.layout_image!!.visibility = View.VISIBLE
                    Glide.with(holder.context)
                        .load(item.attachment)
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.empty_profile)
                        )
                        .into(holder.imageViewImage!!)
                }

                OnlineMessageModel.TYPE_VOICE -> holder.layout_voice!!.visibility = View.VISIBLE
                OnlineMessageModel.TYPE_DOC -> holder.layout_document!!.visibility = View.VISIBLE
            }

            // These listeners are set for every message type, but a tap only reaches them while
            // their section is visible.
            holder.imageViewImage!!.setOnClickListener {
                if (mListener != null) {
                    mListener.onImageCLick(item, holder.imageViewImage!!)
                }
            }

            holder.imageViewDocument!!.setOnClickListener {
                if (mListener != null) {
                    mListener.onDocCLick(item, holder.imageViewDocument!!)
                }
            }

            initVoicePlayer(holder, item)


            holder.textViewTime!!.text =
                SMSUtils.getFormatedTime(holder.context, item.created_at);

            // Writing an empty string keeps a recycled row from showing the previous sender; the
            // safe call skips layouts that lack a name view.
            if (item.senderName.length > 0)
                holder.textViewName?.text = SMSUtils.CapitaliseFirst(item.senderName)
            else
                holder.textViewName?.text = ""

            // Long presses are reported only while nothing is selected. Returning true consumes
            // the press, so the click listener below does not also fire.
            holder.itemView.setOnLongClickListener {
                if (selected_position == -1) {
                    if (mListener != null) {
                        mListener.onListLongClick(item, holder.adapterPosition)
                    }
                }
                true
            }

            with(holder.itemView) {
                // Storing the message as the view's tag lets code holding only the view find the
                // message it shows.
                tag = item
                setOnClickListener {
                    if (mListener != null) {
                        mListener.onListClick(item)
                    }
                }
            }
        }
    }

    /**
     * Returns the backing list itself, so changes made through it skip the adapter's notify calls.
     */
    fun getMessages(): ArrayList<OnlineMessageModel> {
        return mValues
    }

    private fun initVoicePlayer(holder: ViewHolder, item: OnlineMessageModel) {

        // Progress is reset on each bind so a recycled row never shows another message's playback
        // position. Setting 0 reaches onProgressChanged, which does nothing for 0 when the change
        // is not from the user.
        holder.appCompatSeekBar!!.progress = 0
        holder.appCompatSeekBar!!.setOnSeekBarChangeListener(holder.onseekchnagelistener)

        holder.imageViewPlay!!.setOnClickListener(
            GroupMessagesAdapterInitVoicePlayerClosure(
                this, holder, item
            )
        )
    }

    override fun getItemCount(): Int {
        // With 10 messages and hasLoading set, the count is 11 and position 10 is the loading row.
        if (hasLoading) {
            return mValues.size + 1
        }
        return mValues.size
    }

    override fun getItemViewType(position: Int): Int {
        // The loading check must come first; otherwise position == size would index past the end
        // of mValues.
        if (mValues.size == position && hasLoading) {
            return TYPE_LOADING
        }
        // Both id and role must match: a message with the user's id but a different role is shown
        // as someone else's.
        return if (mValues.get(position).senderId == userId && mValues.get(position).senderRole == userRole) {
            TYPE_MY
        } else {
            TYPE_OTHERS
        }
    }

    /**
     * Unlike getItemCount, this never includes the loading row.
     */
    fun getCount(): Int {
        return mValues.size
    }

    /**
     * New messages are appended after the existing ones; with 10 present, the refresh starts at
     * index 10.
     */
    fun addData(listItems: ArrayList<OnlineMessageModel>) {

        val sizeInit = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(sizeInit, mValues.size)
    }

    fun addMessage(message: OnlineMessageModel) {
        // New messages go in at index 0, so the newest message is position 0 and every existing
        // row shifts down by one.
        mValues.add(0, message)
        notifyItemInserted(0)
    }

    fun clearData() {
        // hasLoading is left unchanged, so a loading row set earlier still shows after clearing.
        mValues.clear()
        notifyDataSetChanged()
    }

    interface OnListClickListener {
        fun onListClick(item: OnlineMessageModel)
        fun onListLongClick(item: OnlineMessageModel, pos: Int)
        fun onDocCLick(item: OnlineMessageModel, imageView: ImageView)
        fun onImageCLick(item: OnlineMessageModel, imageView: ImageView)
    }

    /**
     * Inner so the seek listener can read the adapter's mediaPlayer and previous_holder. Views are
     * nullable because findViewById returns null for ids missing from the inflated layout, such as
     * the loading layout.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var isplaying: Boolean = false
        val context: Context
        val textViewMessage: TextView? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMessage)
        val textViewName: TextView? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        val imageViewProfile: CircleImageView? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
        val textViewTime: TextView? = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTime)
        val imageViewImage: ImageView? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewImage)
        val imageViewDocument: ImageView? = mView.findViewById(R.id.imageViewDocument)
        var imageViewPlay: ImageView? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewPlay)
        var appCompatSeekBar: AppCompatSeekBar? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.appCompatSeekBar)
        var textViewVoiceTime: TextView? =
            mView.findViewById(R.id.textViewVoiceTime)
        var textViewVoiceTotalTime: TextView? =
            mView.findViewById(R.id.textViewVoiceTotalTime)
        var progressVoice: ProgressBar? =
            mView.findViewById(R.id.progressVoice)

        var layout_image: ConstraintLayout? =
            mView.findViewById(R.id.layout_image)
        var layout_voice: ConstraintLayout? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.layout_voice)
        var layout_document: ConstraintLayout? =
            mView.findViewById(com.valvirix.sactin.depaulnh.R.id.layout_document)

        /**
         * Progress is used directly as milliseconds for seekTo. On a user drag, playback pauses
         * and the timer shows the new position: 83,500 ms gives 1 minute and 83 − 60 = 23 seconds,
         * shown as "01:23".
         */
        val onseekchnagelistener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // the shared player holds another message's voice
                if (previous_holder != this@ViewHolder) return
                // Only user drags pause and seek; changes set from code fall to the branch below.
                if (mediaPlayer != null && fromUser) {
                    isplaying = false
                    mediaPlayer!!.pause()
                    imageViewPlay?.setImageResource(R.drawable.ic_play_arrow_black_24dp)

                    mediaPlayer!!.seekTo(progress)
                    val timeInMilliseconds: Long = mediaPlayer!!.currentPosition.toLong()
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) -
                            TimeUnit.MINUTES.toSeconds(minutes)
                    textViewVoiceTime?.text = String.format("%02d:%02d",
                        minutes, seconds)
                } else if (progress > 0 && mediaPlayer != null) {
                    // Playback is no longer running: rewind and reset the controls
                    if (!mediaPlayer!!.isPlaying) {
                        // Setting progress to 0 here calls this listener again with progress 0,
                        // which matches neither branch, so the reset does not repeat. The timer
                        // normally shows 00:00 after the rewind.
                        mediaPlayer!!.pause()
                        mediaPlayer!!.seekTo(0)
                        appCompatSeekBar?.progress = 0
                        isplaying = false
                        imageViewPlay?.setImageResource(R.drawable.ic_play_arrow_black_24dp)

                        val timeInMilliseconds: Long = mediaPlayer!!.currentPosition.toLong()
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) -
                                TimeUnit.MINUTES.toSeconds(minutes)
                        textViewVoiceTime?.text = String.format("%02d:%02d",
                            minutes, seconds)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        }

        init {
            // The row's context is kept for colour lookups, Glide and time formatting during
            // binding.
            context = mView.context
        }
    }
}
