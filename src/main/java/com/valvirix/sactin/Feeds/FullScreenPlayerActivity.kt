package com.valvirix.sactin.Feeds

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
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

// Plays a feed video full screen: extras "video_url" and "usecache" (through CacheDataSourceFactory)
class FullScreenPlayerActivity : AppCompatActivity() {
    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_player)
        val uri = Uri.parse(intent.getStringExtra("video_url"))
        val dataSource: DataSource.Factory = if (intent.getBooleanExtra("usecache", false))
            CacheDataSourceFactory(this, 100L * 1024 * 1024, 5L * 1024 * 1024)
        else DefaultDataSourceFactory(this, SMSUtils.getUserAgent(this, "Sactin_ExoPlayer"))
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
        player?.release()
        player = null
        super.onDestroy()
    }
}
