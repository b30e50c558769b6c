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

// Written for TempExam.PdfImagesAdapter (issue 14): shows one photo (a URL, a bitmap or a local
// Uri) full screen over [v], closed by its close button.
class PhotoFullPopupWindow(ctx: Context?, layout: Int, v: View, imageUrl: String?, bitmap: Bitmap?, uri: Uri?) :
    PopupWindow(LayoutInflater.from(ctx).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    init {
        isOutsideTouchable = true
        isFocusable = true
        val image = contentView.findViewById<ImageView>(R.id.image)
        contentView.findViewById<View>(R.id.ib_close).setOnClickListener { dismiss() }
        when {
            bitmap != null -> image.setImageBitmap(bitmap)
            uri != null -> image.setImageURI(uri)
            !imageUrl.isNullOrEmpty() -> Glide.with(v.context).load(imageUrl).into(image)
        }
        showAtLocation(v, Gravity.CENTER, 0, 0)
    }
}
