package com.valvirix.sactin.School

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.valvirix.sactin.R

// A picture shown over the whole screen, from a bitmap, a local uri or a url (in that order), with a close button
class PhotoFullPopupWindow(
    context: Context?,
    layout: Int,
    v: View?,
    imageUrl: String?,
    bitmap: Bitmap?,
    uri: Uri?
) : PopupWindow(
    LayoutInflater.from(context).inflate(layout, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.MATCH_PARENT
) {
    init {
        val imageView = contentView.findViewById<ImageView>(R.id.image)
        contentView.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { dismiss() }
        when {
            bitmap != null -> imageView.setImageBitmap(bitmap)
            uri != null -> imageView.setImageURI(uri)
            !imageUrl.isNullOrEmpty() -> Glide.with(context!!).load(imageUrl).into(imageView)
        }
        isFocusable = true
        if (v != null) showAtLocation(v, Gravity.CENTER, 0, 0)
    }
}
