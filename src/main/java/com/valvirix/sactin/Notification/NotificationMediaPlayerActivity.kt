/*
 * Streams the video named by the video_link extra in a VideoView with standard MediaController
 * controls, under the notification_title extra; the back image finishes the activity.
 */
package com.valvirix.sactin.Notification

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

// Plays a notice's video (extras video_link, notification_title)
class NotificationMediaPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_media_player)
        findViewById<TextView>(R.id.textViewTitle).text = intent.getStringExtra("notification_title")
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { finish() }
        val videoView = findViewById<VideoView>(R.id.videoView)
        val controller = MediaController(this)
        // Anchoring to the VideoView places the controls over the video.
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("video_link")))
        // VideoView prepares the stream asynchronously; start() records the request and playback
        // begins once it is prepared.
        videoView.start()
    }
}
