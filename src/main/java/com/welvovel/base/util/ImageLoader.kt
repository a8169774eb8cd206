/*
 * Wraps Glide: load() puts url into the ImageView with the given options, and placeholderOptions()
 * shows a light gray fill until the image arrives.
 */
package com.welvovel.base.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageLoader {

    fun placeholderOptions() = RequestOptions().placeholder(ColorDrawable(Color.LTGRAY))

    fun load(context: Context, url: String?, imageView: ImageView, options: RequestOptions) {
        Glide.with(context).load(url).apply(options).into(imageView)
    }
}
