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
import com.valvirix.sactin.R

// A full-screen popup over [v] showing one photo: from a URL, a bitmap or a content/file uri; tap closes it
class PhotoFullPopupWindow(
    ctx: Context?,
    layout: Int,
    v: View?,
    imageUrl: String?,
    bitmap: Bitmap?,
    uri: Uri?
) : PopupWindow(
    LayoutInflater.from(ctx).inflate(layout, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.MATCH_PARENT
) {
    init {
        isFocusable = true
        isOutsideTouchable = true
        val image = contentView.findViewById<ImageView>(R.id.image)
        when {
            bitmap != null -> image.setImageBitmap(bitmap)
            uri != null -> image.setImageURI(uri)
            !imageUrl.isNullOrEmpty() -> Glide.with(ctx!!).load(imageUrl).into(image)
        }
        image.setOnClickListener { dismiss() }
        v?.let { showAtLocation(it, Gravity.CENTER, 0, 0) }
    }
}
