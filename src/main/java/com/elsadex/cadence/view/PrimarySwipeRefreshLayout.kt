/*
 * Sets the spinner colour once, at construction.
 */
package com.elsadex.cadence.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elsadex.cadence.R

/**
 * A pull-to-refresh layout whose spinner turns in the app's primary colour.
 */
class PrimarySwipeRefreshLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    init {
        // A later call to setColorSchemeResources from code replaces this colour.
        setColorSchemeResources(R.color.color_primary)
    }
}
