package com.valvirix.sactin.School

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

// An image shown full screen over the current screen (from a URL, a bitmap or a local uri); tap "close" to leave.
class PhotoFullPopupWindow(ctx: Context?, layout: Int, v: View, imageUrl: String?, bitmap: Bitmap?, uri: Uri?) :
    PopupWindow(LayoutInflater.from(ctx).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    init {
        val view = contentView
        val imageView = view.findViewById<ImageView>(R.id.image)
        view.findViewById<View>(R.id.ib_close)?.setOnClickListener { dismiss() }
        isOutsideTouchable = true
        isFocusable = true
        when {
            bitmap != null -> imageView.setImageBitmap(bitmap)
            uri != null -> imageView.setImageURI(uri)
            imageUrl != null -> Glide.with(ctx!!).load(if (imageUrl.contains("://")) imageUrl else APIClient.BASE_URL + imageUrl).into(imageView)
        }
        showAtLocation(v, Gravity.CENTER, 0, 0)
    }
}
