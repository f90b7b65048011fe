/*
 * Picks a stable colour for each contact id.
 */
package com.elsadex.cadence.util

import android.content.Context
import com.elsadex.cadence.R

/**
 * The contact lists' avatar colours: one of R.array.avatar_colors, the same one for the same
 * contact id.
 */
object AvatarColors {

    fun colorFor(context: Context, id: String): Int {
        val colors = context.resources.obtainTypedArray(R.array.avatar_colors)
        try {
            // String.hashCode gives the same value on every run, and floorMod keeps the index
            // non-negative: hash -7 with 5 colours gives 3, not -2.
            return colors.getColor(Math.floorMod(id.hashCode(), colors.length()), 0)
        } finally {
            // The typed array is recycled even when reading the colour fails.
            colors.recycle()
        }
    }
}
