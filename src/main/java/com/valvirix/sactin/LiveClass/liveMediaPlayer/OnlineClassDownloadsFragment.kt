package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.valvirix.sactin.R

// "Downloads" tab of the older live screens: no downloads are attached to these classes.
class OnlineClassDownloadsFragment : Fragment() {
    /**
     * Only the layout is shown. This tab reads no arguments and binds no data.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_online_class_downloads, container, false)
}
