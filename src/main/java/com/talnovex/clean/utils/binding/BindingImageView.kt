/*
 * Binding adapters that load an image URL into an ImageView with Glide, with an optional
 * placeholder, error drawable and rounded corners. Because requireAll is false, any subset of the
 * four attributes may be set in XML, and attributes that are not set arrive as null. The two
 * adapters differ only in scaling: loadImage fits the image inside the view, and loadImage2 crops
 * it to fill the view.
 */
package com.talnovex.clean.utils.binding

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.talnovex.clean.utils.DensityUtils

@BindingAdapter(
    value = ["placeholder", "error", "imgUrl", "radius"],
    requireAll = false
)
fun ImageView.loadImage(
    placeholder: Drawable? = null,
    error: Drawable? = null,
    imgUrl: String? = null,
    radius: Float? = null
) {
    // The radius goes through DensityUtils.dp2px before RoundedCorners. Without a radius, no
    // corner transform is applied.
    if (radius != null) {
        Glide.with(context).load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .centerInside()
            .apply(
                RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dp2px(context, radius)))
            )
            .into(this)
    } else {
        Glide.with(context).load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .centerInside()
            .into(this)
    }
}

@BindingAdapter(
    value = ["placeholder", "error", "imgUrl", "radius"],
    requireAll = false
)
/**
 * Identical to loadImage except for centerCrop, so the image fills the view and any overflow is
 * cut off instead of being letterboxed.
 */
fun ImageView.loadImage2(
    placeholder: Drawable? = null,
    error: Drawable? = null,
    imgUrl: String? = null,
    radius: Float? = null
) {
    if (radius != null) {
        Glide.with(context).load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .centerCrop()
            .apply(
                RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dp2px(context, radius)))
            )
            .into(this)
    } else {
        Glide.with(context).load(imgUrl)
            .placeholder(placeholder)
            .error(error)
            .centerCrop()
            .into(this)
    }
}
