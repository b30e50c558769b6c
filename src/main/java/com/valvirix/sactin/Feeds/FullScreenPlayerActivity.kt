/*
 * intent() turns a post into a URL and a cache flag; onCreate reads both back, picks a cached or
 * plain data source, chooses HLS or progressive playback from the URL, and starts playing at once.
 * The player is created in onCreate and released in onDestroy, so it lives only as long as the
 * activity.
 */
package com.valvirix.sactin.Feeds

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

// Plays a feed video full screen: extras "video_url" and "usecache" (through CacheDataSourceFactory)
class FullScreenPlayerActivity : AppCompatActivity() {
    /**
     * Held so onDestroy can release it; null before onCreate and after onDestroy.
     */
    private var player: SimpleExoPlayer? = null

    companion object {
        // a post's video: a live post's stream (live, or its recording), else the uploaded video
        fun intent(context: Context, item: FeedsModel): Intent {
            val intent = Intent(context, FullScreenPlayerActivity::class.java)
            // Live posts are never cached, and both of their URLs end in .m3u8, so onCreate plays
            // them as HLS.
            val videoUrl: String = if (item.source_type == FeedsFragment.FeedType.TYPE_LIVE){
                intent.putExtra("usecache", false)
                if (item.live_status == 1 )  APIClient.HLS_URL + item.live_stream + ".m3u8"
                else  APIClient.BUCKET_VIDEO_BASE_URL + item.live_stream + ".m3u8"
            } else {
                intent.putExtra("usecache", true)
               APIClient.FEED_BUCKET_URL + item.video_path
            }

            intent.putExtra("video_url", videoUrl)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_player)
        val uri = Uri.parse(intent.getStringExtra("video_url"))
        // A missing usecache extra defaults to no cache. Cached playback uses a 100 MiB
        // (104,857,600-byte) cache written in 5 MiB (5,242,880-byte) pieces.
        val dataSource: DataSource.Factory = if (intent.getBooleanExtra("usecache", false))
            CacheDataSourceFactory(this, 100L * 1024 * 1024, 5L * 1024 * 1024)
        else DefaultDataSourceFactory(this, SMSUtils.getUserAgent(this, "Sactin_ExoPlayer"))
        // The check is on the last path segment, e.g. .../abc.m3u8 plays as HLS while .../abc.mp4
        // plays as progressive.
        val source: MediaSource = if (uri.lastPathSegment.orEmpty().contains("m3u8"))
            HlsMediaSource.Factory(dataSource).createMediaSource(uri)
        else ProgressiveMediaSource.Factory(dataSource).createMediaSource(uri)
        player = SimpleExoPlayer.Builder(this).build().also {
            findViewById<PlayerView>(R.id.player_view).player = it
            it.prepare(source)
            it.playWhenReady = true
        }
    }

    override fun onDestroy() {
        // Releasing frees the player's resources when the screen closes.
        player?.release()
        player = null
        super.onDestroy()
    }
}
