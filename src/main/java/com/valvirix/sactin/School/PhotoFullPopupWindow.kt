/*
 * Inflates the given layout at full-screen size and, during construction, fills its image view and
 * calls showAtLocation, so a caller only needs to construct it. The popup is focusable, allows
 * touches outside it, and also closes from its close button.
 */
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

// Shows one photo full screen over [v]: from the url, else the bitmap, else the uri; closed by its button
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
    val photoView: ImageView = contentView.findViewById(R.id.image)

    init {
        isOutsideTouchable = true
        isFocusable = true
        contentView.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { dismiss() }
        when {
            // An empty URL counts as absent, and ctx must be non-null for the URL or uri branch.
            // With no source at all the image stays empty, but the popup still shows.
            !imageUrl.isNullOrEmpty() -> Glide.with(ctx!!).load(imageUrl).into(photoView)
            bitmap != null -> photoView.setImageBitmap(bitmap)
            uri != null -> Glide.with(ctx!!).load(uri).into(photoView)
        }
        showAtLocation(v, Gravity.CENTER, 0, 0)
    }
}
