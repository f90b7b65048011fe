/*
 * A two-line text view with an end ellipsis, whose tap handler is set together with its text.
 */
package com.elsadex.cadence.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A note shown in a few lines, cut with an ellipsis; a tap asks for the whole of it.
 */
class ClippableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        // Set in init, after the super constructor has applied the XML attributes, so these values
        // override maxLines and ellipsize from the layout.
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
    }

    fun setClippedText(text: String?, onClick: () -> Unit) {
        this.text = text
        // Each call replaces the previous handler. A tap calls it even when the text fits without
        // being cut.
        setOnClickListener { onClick() }
    }
}
