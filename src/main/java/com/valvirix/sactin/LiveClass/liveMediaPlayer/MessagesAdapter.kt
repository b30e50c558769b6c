/*
 * Binds a list of MessageModel records into chat rows, showing text, image or voice content by
 * message_type and styling each bubble by whether senderId matches userId. Voice playback runs
 * through one adapter-wide mediaPlayer plus previous_holder, the row that owns it.
 * VoicePlayClickListener releases a player left from another row, refreshes that row, builds a new
 * player that prepares asynchronously, starts it once prepared, and polls its position every 100
 * ms to move the row's seek bar. SeekChangeListener seeks only when the user drags the bar of the
 * row that owns the player. Taps, long taps and image taps go to OnListClickListener.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.io.IOException

/**
 * mValues is read by position on each bind; userId decides which rows are labelled as the local
 * user's own messages.
 */
class MessagesAdapter(private val mValues: List<MessageModel>, private val mListener: OnListClickListener?, val mActivity: Activity?,private val userId:Int) : RecyclerView.Adapter<MessagesAdapter.ViewHolder>() {
    /**
     * Compared against MessageModel.message_type; any value other than 1, 2 or 3 falls to the text
     * branch in onBindViewHolder.
     */
    private var TYPE_TEXT = 1
    private var TYPE_IMAGE = 2
    private var TYPE_VOICE = 3
    private var TYPE_DOC = 4
    /**
     * One player reference shared by every row, so only one voice message is loaded at a time;
     * null means nothing is loaded.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Row that last started playback; used to reset its play icon, to rebind it, and to decide
     * whether seek-bar drags may seek.
     */
    var previous_holder: ViewHolder? = null
    var now_playing: String = ""

    /**
     * Every row inflates the same layout whatever viewType is; own and other messages differ only
     * by the background set in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_message_left, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Each branch below sets the visibility of all three content views, because a recycled
        // holder still carries whatever the previous item showed.
        val item = mValues[position]

        if(item.message_type == TYPE_TEXT){
            holder.textViewMessage.text = item.message
            holder.textViewMessage.visibility = View.VISIBLE
            holder.imageViewImage.visibility = View.GONE
            holder.layout_voice.visibility = View.GONE
        }else if(item.message_type == TYPE_IMAGE){
            holder.textViewMessage.text = item.message
            holder.imageViewImage.visibility = View.VISIBLE
            holder.layout_voice.visibility = View.GONE
            Glide.with(holder.context).load(item.image).apply(RequestOptions().placeholder(R.color.grey)).into(holder.imageViewImage)
            // An image with an empty message has its caption view hidden rather than shown blank.
            if(item.message.isEmpty()){
                holder.textViewMessage.visibility = View.GONE
            }else{
                holder.textViewMessage.visibility = View.VISIBLE
            }
        }else if(item.message_type == TYPE_VOICE){
            holder.layout_voice.visibility = View.VISIBLE
            holder.textViewMessage.visibility = View.GONE
            holder.imageViewImage.visibility = View.GONE
        }
        else{
            holder.textViewMessage.text = item.message
            holder.textViewMessage.visibility = View.VISIBLE
            holder.imageViewImage.visibility = View.GONE
            holder.layout_voice.visibility = View.GONE
        }

        // Attached for every message type, even when the image view is hidden.
        holder.imageViewImage.setOnClickListener {
            mListener?.onImageCLick(item,holder.imageViewImage)
        }

        // created_at is typed Any because before the server fills it in it holds the
        // ServerValue.TIMESTAMP placeholder rather than a number.
        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.context, item.created_at)

        // Messages whose senderId equals userId show "Me" and the sender bubble background; all
        // others show senderName.
        if(item.senderId == userId ){

            holder.textViewName.text = "Me"

            holder.layout_chat.setBackgroundResource(R.drawable.left_chat_bubble_sender_bg)

        }else{

            holder.textViewName.text = item.senderName

            holder.layout_chat.setBackgroundResource(R.drawable.left_chat_bubble_bg)

        }

        with(holder.itemView) {
            // The bound item is stored as the view's tag so code holding only the view can reach
            // the message.
            setTag(item)


            this.setOnClickListener {
                mListener?.onListClick(item)
            }

            setOnLongClickListener {
                mListener?.onListLongClick(item)
                // Returning true consumes the long click, so the plain click listener does not
                // also fire.
                true
            }
        }

        // senderImage is a path appended to APIClient.BASE_URL; the empty-profile drawable shows
        // while Glide loads.
        Glide.with(holder.context).load(APIClient.BASE_URL+item.senderImage).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)

        // Progress is reset on every bind, so a recycled row does not show another message's
        // playback position.
        holder.appCompatSeekBar.progress = 0
        holder.appCompatSeekBar.setOnSeekBarChangeListener(holder.onseekchnagelistener)
        // A fresh listener is created per bind so it captures the item currently bound to this
        // holder.
        holder.imageViewPlay.setOnClickListener(VoicePlayClickListener(this,holder,item))

    }


    /**
     * Looks up the adapter through the holder's parent RecyclerView at event time instead of
     * holding a reference to it.
     */
    internal class SeekChangeListener(messageHolder: ViewHolder) : SeekBar.OnSeekBarChangeListener {
        var thatHolder: ViewHolder

        init {
            this.thatHolder = messageHolder
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val adapter = (thatHolder.itemView.parent as? RecyclerView)?.adapter as? MessagesAdapter
            // Seeks only for user drags, only on the row that owns the player, and only while it
            // plays; progress is in milliseconds because max is set to the duration.
            if (fromUser && adapter != null && adapter.previous_holder === thatHolder && thatHolder.isplaying) {
                adapter.mediaPlayer?.seekTo(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }
    /*
     Media player to play when sound is clicked
     We also set all teh onProgress thread to handle All Seekbars and TextViews
     * */
    internal class VoicePlayClickListener(private var audioAdapter: MessagesAdapter, var holder: ViewHolder, var item: MessageModel
    ) : View.OnClickListener {

        /**
         * Starts RemoveNotiService and, when the activity is a ChatActivity, calls its stopAudio
         * before touching this adapter's player.
         */
        override fun onClick(v: View) {
            audioAdapter.mActivity?.startService(Intent(audioAdapter.mActivity, RemoveNotiService::class.java))
            (audioAdapter.mActivity as? ChatActivity)?.stopAudio()
            // A player exists while the tapped row is not playing, so it belongs to another row:
            // release it and reset that row's play icon.
            if (audioAdapter.mediaPlayer != null && !holder.isplaying) {
                audioAdapter.mediaPlayer!!.release()
                audioAdapter.mediaPlayer = null
                audioAdapter.previous_holder?.let { it.isplaying = false; it.imageViewPlay.setImageResource(R.drawable.play_arrow) }
            }
            // Rebinding the former owner row runs onBindViewHolder, which resets its seek bar to
            // 0.
            if (audioAdapter.previous_holder != null && holder.adapterPosition != audioAdapter.previous_holder!!.adapterPosition) {

                audioAdapter.notifyItemChanged(audioAdapter.previous_holder!!.adapterPosition)
            }
            // The tapped row becomes the owner before playback starts, so the listeners below and
            // SeekChangeListener refer to it.
            audioAdapter.previous_holder = holder

            audioAdapter.mActivity?.runOnUiThread {
                try {

                    // A row not playing starts playback; a row already playing is stopped.
                    if (!holder.isplaying) {

                        // The spinner stays visible until onPrepared hides it, or onVoiceError
                        // does.
                        holder.progressVoice.visibility = View.VISIBLE

                        audioAdapter.mediaPlayer = MediaPlayer()
                        try {
                            // item.voice is a path relative to APIClient.BASE_URL.
                            audioAdapter.mediaPlayer!!.setDataSource(APIClient.BASE_URL + item.voice)
                            // On completion the player is freed and the owning row is returned to
                            // its start state: play icon, progress 0 and "0:00".
                            audioAdapter.mediaPlayer!!.setOnCompletionListener { mediaPlayer ->
                                try {
                                    mediaPlayer.stop()
                                    mediaPlayer.release()
                                    holder.isplaying = false
                                    holder.imageViewPlay.setImageResource(R.drawable.play_arrow)
                                    audioAdapter.mediaPlayer = null
                                    audioAdapter.previous_holder!!.appCompatSeekBar.progress = 0
                                    audioAdapter.previous_holder!!.textViewVoiceTime.text = "0:00"
                                    audioAdapter.previous_holder = null
                                    audioAdapter.mActivity?.startService(Intent(audioAdapter.mActivity, RemoveNotiService::class.java))
                                } catch (e: Exception) {
                                }

                            }
                            // duration is in milliseconds, so the seek bar max matches
                            // currentPosition; for example 65000 ms shows "1:05".
                            audioAdapter.mediaPlayer!!.setOnPreparedListener { mediaPlayer ->
                                try {
                                    mediaPlayer.start()
                                    holder.isplaying = true
                                    holder.imageViewPlay.setImageResource(R.drawable.pause)
                                    holder.progressVoice.visibility = View.GONE

                                    holder.textViewVoiceTotalTime.text = milliSecondsToTimer(mediaPlayer.duration.toLong())
                                    holder.appCompatSeekBar.max = mediaPlayer.duration

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // Acts only if this player is still the current one, so an error from
                            // a replaced player does not reset the new owner; returning true marks
                            // the error handled so the completion listener is not called.
                            audioAdapter.mediaPlayer!!.setOnErrorListener { mediaPlayer, _, _ ->
                                if (audioAdapter.mediaPlayer === mediaPlayer) {
                                    onVoiceError()
                                }
                                true
                            }
                            // prepareAsync returns at once; playback begins only in the
                            // OnPreparedListener.
                            audioAdapter.mediaPlayer!!.prepareAsync()

                        } catch (e: IOException) {
                            // setDataSource can throw IOException; the row is reset and a toast is
                            // shown.
                            onVoiceError()
                        }
                        // Handler() with no argument uses the current thread's looper, which is
                        // the UI thread here because this runs inside runOnUiThread.
                        val handler = Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {

                                // The runnable reschedules itself every 100 ms while any player
                                // exists and stops once mediaPlayer becomes null; it updates this
                                // row only while holder.isplaying is true.
                                if (audioAdapter.mediaPlayer != null) {

                                    if (holder.isplaying) {
                                        holder.appCompatSeekBar.progress = audioAdapter.mediaPlayer!!.currentPosition
                                        holder.textViewVoiceTime.text = milliSecondsToTimer(audioAdapter.mediaPlayer!!.currentPosition.toLong())

                                    }
                                    handler.postDelayed(this, 100)
                                }
                            }
                        }, 100)

                    } else {
                        // Stopping releases the shared player and clears the owner, so the next
                        // tap on any row starts a new player.
                        if (audioAdapter.mediaPlayer != null) {
                            audioAdapter.mediaPlayer!!.stop()
                            audioAdapter.mediaPlayer!!.release()
                            holder.isplaying = false
                            holder.imageViewPlay.setImageResource(R.drawable.play_arrow)
                            audioAdapter.mediaPlayer = null

                            holder.appCompatSeekBar.progress = 0
                            holder.textViewVoiceTime.text = "0:00"
                            holder.textViewVoiceTotalTime.text = "0:00"
                            audioAdapter.previous_holder = null
                            audioAdapter.mActivity?.startService(Intent(audioAdapter.mActivity, RemoveNotiService::class.java))
                        }
                    }

                } catch (e: Exception) {
                    // Any failure resets the row and clears the shared player and owner so a later
                    // tap starts from scratch.
                    holder.imageViewPlay.setImageResource(R.drawable.play_arrow)
                    audioAdapter.mediaPlayer = null
                    holder.appCompatSeekBar.progress = 0
                    holder.textViewVoiceTime.text = "0:00"
                    audioAdapter.previous_holder = null
                    audioAdapter.mActivity?.startService(Intent(audioAdapter.mActivity, RemoveNotiService::class.java))

                }
            }
        }

        /**
         * Frees the player, hides the spinner, resets the icon and ownership, then tells the user
         * with a toast.
         */
        private fun onVoiceError() {
            audioAdapter.mediaPlayer?.release()
            audioAdapter.mediaPlayer = null
            holder.isplaying = false
            holder.progressVoice.visibility = View.GONE
            holder.imageViewPlay.setImageResource(R.drawable.play_arrow)
            audioAdapter.previous_holder = null
            Toast.makeText(holder.context, "Unable to play voice message", Toast.LENGTH_SHORT).show()
        }

        /**
         * Formats milliseconds as [h:]m:ss; only seconds are zero-padded, so 3725000 ms gives
         * hours 1, minutes 2, seconds 5 and returns "1:2:05", while 65000 ms gives "1:05".
         */
        private fun milliSecondsToTimer(milliseconds: Long): String {
            var finalTimerString = ""
            var secondsString = ""

            // Convert total duration into time
            val hours = (milliseconds / (1000 * 60 * 60)).toInt()
            // The remainder after whole hours, divided into minutes, so minutes stays in 0 to 59.
            val minutes = (milliseconds % (1000 * 60 * 60) / (1000 * 60)).toInt()
            val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

            // Add hours if there
            if (hours > 0) {
                finalTimerString = "$hours:"
            }

            // Prepending 0 to seconds if it is one digit
            if (seconds < 10) {
                secondsString = "0$seconds"
            } else {
                secondsString = "" + seconds
            }

            finalTimerString = "$finalTimerString$minutes:$secondsString"

            // return timer string
            return finalTimerString
        }

    }

    /**
     * Row count follows mValues directly.
     */
    override fun getItemCount(): Int = mValues.size

    /**
     * Inner, so each holder belongs to this adapter; view lookups happen once here rather than on
     * every bind.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewMessage: TextView
        val textViewName: TextView
        val textViewTime: TextView
        val imageViewImage: ImageView
        val layout_voice: ConstraintLayout
        val layout_chat: ConstraintLayout
        var imageViewPlay: ImageView
        var appCompatSeekBar: AppCompatSeekBar
        var textViewVoiceTime: TextView
        var textViewVoiceTotalTime: TextView
        var progressVoice:ProgressBar
        /**
         * Per-row playback flag: set true in onPrepared, false on stop, completion or error; it
         * drives both play/pause taps and seek gating.
         */
        var isplaying: Boolean = false
        val imageViewProfile: CircleImageView
        val context: Context
        val onseekchnagelistener: SeekBar.OnSeekBarChangeListener

        init {
            textViewMessage = mView.findViewById(R.id.textViewMessage) as TextView
            textViewName = mView.findViewById(R.id.textViewName) as TextView
            imageViewProfile = mView.findViewById (R.id.imageViewProfile) as CircleImageView
            layout_chat = mView.findViewById(R.id.layout_chat) as ConstraintLayout

            textViewTime = mView.findViewById(R.id.textViewTime) as TextView
            imageViewImage = mView.findViewById(R.id.imageViewImage) as ImageView

            layout_voice = mView.findViewById(R.id.layout_voice) as ConstraintLayout
            imageViewPlay = mView.findViewById(R.id.imageViewPlay) as ImageView
            appCompatSeekBar = mView.findViewById(R.id.appCompatSeekBar) as AppCompatSeekBar
            textViewVoiceTime = mView.findViewById(R.id.textViewVoiceTime) as TextView
            textViewVoiceTotalTime = mView.findViewById(R.id.textViewVoiceTotalTime) as TextView
            progressVoice = mView.findViewById(R.id.progressVoice) as ProgressBar

            context = mView.context
            // One seek listener is created per holder and reattached on each bind.
            onseekchnagelistener = SeekChangeListener(this)

        }
    }

    /**
     * Callbacks for row interactions; each receives the MessageModel bound to the row, and image
     * taps also pass the ImageView.
     */
    interface OnListClickListener {
        fun onListClick(item: MessageModel)
        fun onListLongClick(item: MessageModel)
        fun onImageCLick(item: MessageModel,imageView: ImageView)
        fun onVoicePlayClicked(item : MessageModel?,imageViewPlay: ImageView,appCompatSeekBar: AppCompatSeekBar,
                               textViewVoiceTime : TextView,textViewVoiceTotalTime:TextView)
    }
}
