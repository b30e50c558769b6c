/*
 * Binds a list of feed posts of text, image, video and live kinds into RecyclerView rows, with an
 * extra loading row at the end while hasLoading is set. getItemViewType reads each item's
 * source_type, and onCreateViewHolder uses it to pick a layout. onBindViewHolder then fills in the
 * author, counts, content and media, and sends every tap to the OnListClickListener. Video and
 * live rows get a new ExoPlayer on each bind, prepared but paused. buildMediaSource chooses a
 * progressive, HLS or DASH source from the URL's last path segment. Rows share playback state
 * through the companion flags and FeedsFragment.previous_player, which PlayerControlDispatcher
 * updates so that starting one row pauses the row that played before it.
 */
package com.valvirix.sactin.Feeds

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * mValues is held by reference and changed in place by removeFeed, addData and clearData.
 * isprofile is checked before isReview, so when both are true the profile set of buttons wins.
 */
class FeedsAdapter(private var mValues: ArrayList<FeedsModel>, private val mListener: OnListClickListener?, private val isReview: Boolean, private val isprofile: Boolean) :
    RecyclerView.Adapter<FeedsAdapter.ViewHolder>() {
    // the loading row at the end: the list is told when it comes or goes
    var hasLoading = false
        set(value) { field = value; notifyDataSetChanged() }
    /**
     * View type of the extra loading row. onCreateViewHolder tests it before the feed types, so a
     * source_type with the same value would also get the loading layout.
     */
    val TYPE_LOADING = 112
    /**
     * Keeps at most one decimal for countInfinity, e.g. 1.5 stays 1.5 and 2.34 becomes 2.3.
     */
    var df: DecimalFormat = DecimalFormat("#.#")
    /**
     * When true, binding a video or live row tears down that row's player instead of building a
     * new one. It is only read in onBindViewHolder, so a change takes effect as rows are rebound.
     */
    var should_release_player = false

    /**
     * Shared by every adapter and row: autoplay follows the last play or pause sent through
     * PlayerControlDispatcher, and any row's volume button flips isaudioon.
     */
    companion object {
        var autoplay = true
        var isaudioon = true
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Live rows reuse the video layout, and any unknown view type falls back to the text
        // layout, so every type gets a holder.
        return if (viewType == (TYPE_LOADING)) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
            ViewHolder(view)

        } else if (viewType == FeedsFragment.FeedType.TYPE_TEXT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feed_type_text, parent, false)
            ViewHolder(view)
        } else if (viewType == FeedsFragment.FeedType.TYPE_IMAGE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feed_type_image, parent, false)
            ViewHolder(view)
        } else if (viewType == FeedsFragment.FeedType.TYPE_VIDEO) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feed_type_video, parent, false)
            ViewHolder(view)
        } else if (viewType == FeedsFragment.FeedType.TYPE_LIVE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feed_type_video, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feed_type_text, parent, false)
            ViewHolder(view)


        }


    }

    /**
     * Set on each row's PlayerView, so every play or pause the user triggers passes through here
     * before it reaches the player. Starting playback pauses the player stored in
     * FeedsFragment.previous_player and stores this one in its place; pausing only clears
     * autoplay.
     */
    class PlayerControlDispatcher : DefaultControlDispatcher() {
        override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {

            if (playWhenReady){
                FeedsAdapter.autoplay=true
                (FeedsFragment.previous_player)?.setPlayWhenReady(false)
                FeedsFragment.previous_player=player

            }else FeedsAdapter.autoplay=false

            // The superclass still applies the requested state, and its result is returned
            // unchanged.
            return super.dispatchSetPlayWhenReady(player, playWhenReady)
        }
    }

    /**
     * Fills one row from mValues[position]; the loading row has no item and is skipped. Click
     * listeners are set again on every bind, so each closes over the item now shown. Video and
     * live rows build and prepare a new player here on every bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (holder.itemViewType != TYPE_LOADING) {
            val item = mValues[position]
            Log.d("oooooo", "onbind" + position)


            // Profile rows keep likes, comments and the options menu. Review rows hide the social
            // actions and show an approval toggle instead. Plain feed rows show likes and comments
            // but no options.
            if (isprofile){
                holder.imageViewLike?.visibility=View.VISIBLE
                holder.textViewLikeCount?.visibility=View.VISIBLE
                holder.layoutComment?.visibility=View.VISIBLE
                holder.textViewApprove?.visibility=View.GONE
                holder.imageViewOptions?.visibility=View.VISIBLE
            }else  if (isReview) {
                holder.imageViewLike?.visibility=View.GONE
                holder.textViewLikeCount?.visibility=View.GONE
                holder.layoutComment?.visibility=View.GONE
                holder.textViewApprove?.visibility=View.VISIBLE
                holder.imageViewOptions?.visibility=View.GONE
                // The label names the action the tap will request: publish_status 1 shows
                // Disapprove, and any other value, 0 included, shows Approve.
                if (item.publish_status == 1) {
                    holder.textViewApprove?.text = "Disapprove"
                } else {
                    holder.textViewApprove?.text = "Approve"
                }
                // adapterPosition is read when the tap happens, so it reflects any moves or
                // removals since this bind.
                holder.textViewApprove!!.setOnClickListener { v: View? ->
                    if (mListener != null) {
                        mListener.onApproveClicked(item, holder.adapterPosition)
                    }
                }
            } else {
                holder.imageViewLike?.visibility=View.VISIBLE
                holder.textViewLikeCount?.visibility=View.VISIBLE
                holder.layoutComment?.visibility=View.VISIBLE
                holder.textViewApprove?.visibility=View.GONE
                holder.imageViewOptions?.visibility=View.GONE
            }
            val like_status = item.like_status
            // A null like_status counts as not liked.
            if (like_status != null && like_status == 1) {
                holder.imageViewLike?.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.context,
                        R.drawable.ic_heart_filled
                    )
                )
            } else {
                holder.imageViewLike?.setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.context,
                        R.drawable.ic_heart_empty
                    )
                )
            }
            // The shown count comes from the model's count at tap time. With feed_like_count 10, a
            // liked post shows 9 and an unliked one shows 11. A second tap before the model
            // changes picks the same branch and shows the same number again.
            holder.imageViewLike!!.setOnClickListener {
                val anim = AnimationUtils.loadAnimation(holder.context, R.anim.heart_anim)
                holder.imageViewLike.startAnimation(anim)
                // only the shown count changes here, the listener updates the model
                val current_like_status = item.like_status
                if (current_like_status != null && current_like_status == 1) {
                    holder.textViewLikeCount?.text = (item.feed_like_count - 1).toString()
                    holder.imageViewLike?.setImageDrawable(
                        ContextCompat.getDrawable(
                            holder.context,
                            R.drawable.ic_heart_empty
                        )
                    )
                } else {
                    holder.textViewLikeCount?.text = (item.feed_like_count + 1).toString()
                    holder.imageViewLike?.setImageDrawable(
                        ContextCompat.getDrawable(
                            holder.context,
                            R.drawable.ic_heart_filled
                        )
                    )
                }

                if (mListener != null) {
                    // Passes the position captured at bind time rather than adapterPosition.
                    mListener.onLikeClicked(item, position)

                }

            }
            // countInfinity shortens large counts, e.g. 2340 views show as "2.3K Views".
            holder.textViewViewsCount?.text = countInfinity(item.feed_view_count) + " Views"

            holder.layoutComment!!.setOnClickListener {
                if (mListener != null) {
                    mListener.onCommentClicked(item, position)
                }
            }


            holder.imageViewOptions!!.setOnClickListener {

                if (mListener != null) {
                    mListener.onOptionClick(item,holder.imageViewOptions,position)
                }
            }

            // Only publish_status 0 shows the reviewing label. Any other value hides it, which
            // also clears a label left over from a recycled row.
            if (item.publish_status==0){
                holder.textViewReviewing?.visibility=View.VISIBLE
        }else{
                holder.textViewReviewing?.visibility=View.GONE
            }



            // Posts with a student show that student's name and photo. All others are credited to
            // item.user as Admin and use item.photo. Both photos load from BASE_URL, with a
            // placeholder shown meanwhile.
            if (item.student != null) {
                (holder.textViewUserName)?.text = item.student.student_name

                (holder.textViewDesignation)?.text="Student"


                Glide.with(holder.context)
                    .load(APIClient.BASE_URL + item.student.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(holder.imageViewProfile!!)
            } else {
                (holder.textViewUserName)?.text = item.user.name
                (holder.textViewDesignation)?.text = "Admin"

                Glide.with(holder.context).load(APIClient.BASE_URL + item.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(holder.imageViewProfile!!)
            }
            (holder.textViewTime)?.text = SMSUtils.getFormatedTime(holder.context,"yyyy-MM-dd HH:mm:ss",item.created_at)

            // Set from the model on every bind, so a count changed by an earlier like tap is
            // replaced by the model's value when the row is rebound.
            holder.textViewLikeCount?.text = item.feed_like_count.toString()

            // Null or empty content hides the text view so it takes no space.
            if (item.content.isNullOrEmpty()) {
                (holder.textViewContent)?.visibility = View.GONE
            } else {
                (holder.textViewContent)?.visibility = View.VISIBLE
            }
            holder.textViewContent?.text = item.content
            // Text rows need nothing more here; image, video and live rows size their media box
            // and load their media.
            when (item.source_type) {
                (FeedsFragment.FeedType.TYPE_TEXT) -> {

                }
                (FeedsFragment.FeedType.TYPE_IMAGE) -> {
                    // A zero width skips resizing, which also avoids dividing by it. The ratio
                    // already on the view is kept, which on a recycled row is the previous item's.
                    if (item.feed_width != 0) {
                        val params =
                            holder.imageViewImage!!.layoutParams as ConstraintLayout.LayoutParams

                        // Shapes whose height is more than 1.33 times their width are capped at
                        // 3:4. For example, 1080x1920 gives 1.78 and becomes "3:4", while
                        // 1920x1080 gives 0.56 and keeps "1920:1080".
                        if (item.feed_height / item.feed_width.toFloat() > 1.33) {
                            params.dimensionRatio = "3:4"
                        } else {
                            params.dimensionRatio = "${item.feed_width}:${item.feed_height}"
                        }
                        holder.imageViewImage.layoutParams = params

                    }
                    (holder.textViewContent)?.text = item.content
                    Glide.with(holder.context)
                        .load(APIClient.FEED_BUCKET_URL + item.image_path)
                        .apply(RequestOptions().placeholder(R.color.blue_grey))
                        .into(holder.imageViewImage!!)
                    holder.imageViewImage!!.setOnClickListener {
                        if (mListener != null) {
                            // The tapped view is handed over along with the item.
                            mListener.onImageClicked(item, holder.imageViewImage)
                        }
                    }
                }
                (FeedsFragment.FeedType.TYPE_VIDEO) -> {

                    // Without a video path the bind stops here, so the tag and row click listener
                    // below are not set for this item.
                    if (item.video_path == null)return

                    if (item.feed_width != 0) {
                        val params =
                            holder.layout_player_container!!.layoutParams as ConstraintLayout.LayoutParams

                        if (item.feed_height / item.feed_width.toFloat() > 1.33) {
                            params.dimensionRatio = "3:4"
                        } else {
                            params.dimensionRatio = "${item.feed_width}:${item.feed_height}"
                        }
                        (holder.layout_player_container).layoutParams = params

                    }
                        Log.d("datataaaaa",APIClient.FEED_BUCKET_URL + item.image_path)
                        // The thumbnail loads from image_path and covers the player. The holder's
                        // listener hides it once the player is ready and set to play.
                        Glide.with(holder.context)
                        .load(APIClient.FEED_BUCKET_URL + item.image_path)
                        .apply(RequestOptions().placeholder(R.color.blue_grey))
                        .into(holder.imageViewVideoThumbnail!!)
                    holder.imageViewVideoThumbnail.visibility = View.VISIBLE

                    // The holder's listener is detached before the player is stopped and released,
                    // so the freed player reports nothing more to this row, and the view is left
                    // with no player.
                    if (should_release_player){
                        holder.player_view?.player?.removeListener(holder.listener)
                        holder.player_view?.player?.stop()
                        holder.player_view?.player?.release()
                        holder.player_view?.player=null
                    }else {
                        // Each bind builds its own bandwidth meter, starting from an estimate of
                        // 300000 bits per second, and an adaptive track selector for the new
                        // player.
                        val bandwidthMeter =
                            DefaultBandwidthMeter.Builder(holder.context).setInitialBitrateEstimate(
                                300000L
                            ).build()
                        val videoTrackSelectionFactory: ExoTrackSelection.Factory =
                            AdaptiveTrackSelection.Factory()
                        val trackSelector =
                            DefaultTrackSelector(holder.context, videoTrackSelectionFactory)
                        var player = SimpleExoPlayer.Builder(holder.context).setTrackSelector(trackSelector).build()
                        // Any player still on the view from an earlier bind is released before it
                        // is replaced, since onViewRecycled only stops it.
                        holder.player_view!!.player?.release()
                        holder.player_view!!.player = player

                        (holder.player_view).findViewById<ImageView>(R.id.exo_fullscreen)
                            .setOnClickListener {
                                if (mListener != null) {
                                    mListener.onVideoClicked(item)

                                }
                            }
                        (holder.player_view).findViewById<ImageView>(R.id.exo_volume)
                            .setOnClickListener {
                                // The flag is shared by all rows, but only this row's player gets
                                // its volume set here.
                                isaudioon = !isaudioon
                                (holder.player_view?.player as? SimpleExoPlayer)?.volume =
                                    if (isaudioon) 1f else 0f
                            }
                        val uri =
                            Uri.parse(APIClient.FEED_BUCKET_URL + item.video_path)
                        player?.prepare(buildMediaSource(holder.context, uri, bandwidthMeter))
                        // The player loads but does not start; playback waits for the user's play
                        // press, which goes through the PlayerControlDispatcher set just below.
                        player.playWhenReady =false
                        (holder.player_view).hideController()
                        (holder.player_view).setControlDispatcher(
                            PlayerControlDispatcher()
                        )

                        // The holder's listener drives this player's progress bar and thumbnail;
                        // onViewRecycled removes it again.
                        player.addListener(holder.listener)
                    }

                }

                (FeedsFragment.FeedType.TYPE_LIVE) -> {

                    // Live rows need a stream name. Without one the bind stops, skipping the tag
                    // and row click setup below.
                    if (item.live_stream == null)return

                    if (item.feed_width != 0) {
                        val params =
                            holder.layout_player_container!!.layoutParams as ConstraintLayout.LayoutParams

                        if (item.feed_height / item.feed_width.toFloat() > 1.33) {
                            params.dimensionRatio = "3:4"
                        } else {
                            params.dimensionRatio = "${item.feed_width}:${item.feed_height}"
                        }
                        (holder.layout_player_container).layoutParams = params

                    }
                    if (should_release_player){
                        holder.player_view?.player?.removeListener(holder.listener)
                        holder.player_view?.player?.stop()
                        holder.player_view?.player?.release()
                        holder.player_view?.player=null
                    }else {

                        val bandwidthMeter =
                            DefaultBandwidthMeter.Builder(holder.context).setInitialBitrateEstimate(
                                300000L
                            ).build()
                        val videoTrackSelectionFactory: ExoTrackSelection.Factory =
                            AdaptiveTrackSelection.Factory()
                        val trackSelector =
                            DefaultTrackSelector(holder.context, videoTrackSelectionFactory)


                            var player = SimpleExoPlayer.Builder(holder.context).setTrackSelector(trackSelector).build()
                            holder.player_view!!.player?.release()
                            holder.player_view!!.player = player

                            (holder.player_view).findViewById<ImageView>(R.id.exo_fullscreen)
                                .setOnClickListener {
                                    if (mListener != null) {
                                        mListener.onVideoClicked(item)

                                    }
                                }
                            (holder.player_view).findViewById<ImageView>(R.id.exo_volume)
                                .setOnClickListener {
                                    isaudioon = !isaudioon
                                    (holder.player_view?.player as? SimpleExoPlayer)?.volume =
                                        if (isaudioon) 1f else 0f
                                }
                        var live_stream : String?= null
                        // live_status 1 plays the .m3u8 playlist under HLS_URL and shows a
                        // blinking live label. Any other value plays the .mp4 under
                        // BUCKET_VIDEO_BASE_URL and hides the label.
                        if ( item.live_status ==1){
                            live_stream = APIClient.HLS_URL + item.live_stream+".m3u8"
                            holder.textViewLive?.visibility=View.VISIBLE
                             holder.textViewLive?.setAnimation(AnimationUtils.loadAnimation(holder.context,R.anim.blink_anim))
                        }else{
                            live_stream = APIClient.BUCKET_VIDEO_BASE_URL + item.live_stream+".mp4"
                            holder.textViewLive?.visibility=View.GONE
                        }

                            Log.d("testttttt",live_stream)
                            val uri =
                                Uri.parse(live_stream)
                            // With usecache false, an HLS stream reads through
                            // DefaultDataSourceFactory instead of the caching factory. An .mp4
                            // takes the progressive branch either way.
                            player?.prepare(
                                buildMediaSource(
                                    holder.context,
                                    uri,
                                    bandwidthMeter,
                                    false
                                )
                            )
                        player.playWhenReady =false
                            (holder.player_view).hideController()
                            (holder.player_view).setControlDispatcher(
                                PlayerControlDispatcher()
                            )

                        player.addListener(holder.listener)
                    }



                }
            }

            // The tag stores the bound item on the row view.
            holder.itemView.setTag(item)
            with(holder.itemView) {

                setOnClickListener {
                    if (mListener != null) {
                            mListener.onListClick(item)
                    }
                }
            }

        }
    }

    /**
     * Picks the source by testing substrings of the last path segment in order. mp3 or mp4 gives a
     * progressive source, m3u8 gives HLS, and anything else is treated as a DASH manifest,
     * including a URI with no path. Because contains is used, a name such as clip.mp4.m3u8 is
     * still taken as progressive.
     */
    private fun buildMediaSource(
        context1: Context,
        uri: Uri,
        bandwidthMeter: DefaultBandwidthMeter,
        usecache: Boolean = true
    ): MediaSource {

        // the source type is chosen from the extension in the last path segment
        val lastSegment: String = uri.lastPathSegment ?: ""
        if(lastSegment.contains("mp3") || lastSegment.contains("mp4")) {
            // Create a progressive media source pointing to a stream uri.
            return ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri)
        }else if (lastSegment.contains("m3u8")) {
            // Create an hls media source pointing to a playlist uri.
            if (!usecache) {
                // Uncached HLS reads through a data source that carries the app's user agent and
                // the given bandwidth meter.
                return HlsMediaSource.Factory(DefaultDataSourceFactory(context1, SMSUtils.getUserAgent(context1,"Sactin_ExoPlayer"),bandwidthMeter))
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(uri)
            } else
            {
                // Cached HLS reads through CacheDataSourceFactory. Chunkless preparation lets the
                // player prepare from the playlist alone when the playlist carries enough format
                // information.
                return HlsMediaSource.Factory(
                    CacheDataSourceFactory(
                        context1,
                        (100 * 1024 * 1024).toLong(),
                        (5 * 1024 * 1024).toLong()
                    )
                )
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(uri)
            }

        } else {
            // Create a DASH media source pointing to a DASH manifest uri.
            val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
                DefaultHttpDataSourceFactory("ua", bandwidthMeter)
            )
            // The manifest is fetched without the bandwidth meter; only the chunk factory above
            // reports to it.
            val manifestDataSourceFactory = DefaultHttpDataSourceFactory(
                "exoplayer-codelab"
            )
            return DashMediaSource.Factory(
                dashChunkSourceFactory,
                manifestDataSourceFactory
            )
                .createMediaSource(uri)
        }
    }

    /**
     * Stops the row's player and detaches the listener but leaves the player on the view. It is
     * released only when a later bind of a video or live item replaces it, or when
     * should_release_player is set.
     */
    override  fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        Log.d("oooooo","Recycled")
        holder.player_view?.player?.removeListener(holder.listener)
        holder.player_view?.player?.stop()


    }

    /**
     * Position mValues.size exists only while hasLoading is true, and it maps to the loading row.
     * Every other position uses the item's source_type; for example, with 5 items and hasLoading,
     * position 5 is TYPE_LOADING.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mValues.size == position && hasLoading) {
            TYPE_LOADING
        } else mValues[position].source_type

    }

    /**
     * Adds one slot for the loading row while hasLoading is true.
     */
    override fun getItemCount(): Int {
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    /**
     * Millions are tested with integer division and thousands with double division; below 1000 the
     * plain number is returned. For example, 1500000 gives 1.5M, 2340 gives 2.3K and 999 gives
     * 999. Because abs is used, -1500 gives -1.5K.
     */
    fun countInfinity(number: Int): String? {
        val strKMB: String

        strKMB = if (Math.abs(number / 1000000) >= 1) {
            df.format(number.toDouble() / 1000000) + "M"
        } else if (Math.abs(number / 1000.toDouble()) >= 1) {
            df.format(number / 1000.toDouble()) + "K"
        } else {
            "" + number
        }
        return strKMB
    }

    /**
     * Looks up every view that any feed layout might have. Views the inflated layout lacks stay
     * null, so each field is nullable.
     */
    inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {
        val context: Context
        /**
         * One listener per holder; it is added to each new player in onBindViewHolder and removed
         * on recycle or release. Buffering shows the spinner. Ready hides the spinner and removes
         * the thumbnail only if playback is wanted, so a loaded but paused video keeps its
         * thumbnail. Any other state hides the spinner.
         */
        val listener: Player.EventListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> progressBar?.visibility = View.VISIBLE
                    Player.STATE_READY -> {
                        progressBar?.visibility = View.GONE
                        if (playWhenReady) imageViewVideoThumbnail?.visibility = View.GONE
                    }
                    else -> progressBar?.visibility = View.GONE
                }
            }
        }
        val imageViewProfile: CircleImageView? = mView.findViewById(R.id.imageViewProfile)
        val textViewUserName: TextView? = mView.findViewById(R.id.textViewUserName)
        val textViewDesignation: TextView? = mView.findViewById(R.id.textViewDesignation)
        val textViewTime: TextView? = mView.findViewById(R.id.textViewTime)
        val textViewContent: TextView? = mView.findViewById(R.id.textViewContent)
        val textViewReviewing: TextView? = mView.findViewById(R.id.textViewReviewing)
        val textViewLikeCount: TextView? = mView.findViewById(R.id.textViewLikeCount)
        val textViewViewsCount: TextView? = mView.findViewById(R.id.textViewViewsCount)
        val imageViewImage: ImageView? = mView.findViewById(R.id.imageViewImage)
        val imageViewOptions: ImageView? = mView.findViewById(R.id.imageViewOptions)
        val progressBar: ProgressBar? = mView.findViewById(R.id.progressBar)
        val imageViewVideoThumbnail: ImageView? = mView.findViewById(R.id.imageViewVideoThumbnail)
        val imageViewLike: ImageView? = mView.findViewById(R.id.imageViewLike)
        val layoutComment: LinearLayout? = mView.findViewById(R.id.layoutComment)
        val textViewApprove: TextView? = mView.findViewById(R.id.textViewApprove)
        val textViewLive: TextView? = mView.findViewById(R.id.textViewLive)
        val player_view: PlayerView? = mView.findViewById(R.id.player_view)
        val layout_player_container: FrameLayout? =
            mView.findViewById(R.id.layout_player_container)


        init {
            this.context = mView.context


        }

    }

    /**
     * Receives row taps. The position arguments are the index at bind time, except for
     * onApproveClicked, which gets adapterPosition at tap time.
     */
    interface OnListClickListener {
         fun onListClick(item: FeedsModel)
        fun onCommentClicked(item: FeedsModel, position: Int)
        fun onLikeClicked(item: FeedsModel, position: Int)
        fun onImageClicked(item: FeedsModel,imageView: ImageView)
        fun onVideoClicked(item: FeedsModel)
        fun onDeleteClicked(item: FeedsModel)
        fun onOptionClick(item: FeedsModel,imageView: ImageView, position: Int)
        fun onApproveClicked(item: FeedsModel, position: Int)

    }

    /**
     * Removes the item in place and notifies only that slot, so later rows shift up without a full
     * rebind. position must be a valid index into mValues.
     */
    fun removeFeed(position: Int) {
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Counts feed items only, leaving out the loading row that getItemCount includes.
     */
    fun getCount(): Int {
        return mValues.size
    }


    /**
     * Appends in place after the current last item. start is the first new index, e.g. 10 existing
     * items and 5 new ones give start 10.
     */
    fun addData(listItems: ArrayList<FeedsModel>) {
        val start = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeChanged(start, mValues.size)

    }

    /**
     * Empties the list and redraws every row. hasLoading is left unchanged, so a loading row may
     * remain.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

}
