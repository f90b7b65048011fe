/*
 * Sets or clears a single-colour tint on an image from code.
 */
package com.elsadex.cadence.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

/**
 * An icon drawn in one colour; a null colour shows the icon as it is.
 */
class TintableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun setTint(@ColorInt color: Int?) {
        // ColorStateList.valueOf uses the colour for every state. A null list removes the tint and
        // shows the drawable's own colours.
        ImageViewCompat.setImageTintList(this, color?.let { ColorStateList.valueOf(it) })
    }
}
