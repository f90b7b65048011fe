/*
 * Loads a drawable that may be a vector on any API level.
 */
package app.ui.util

import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

fun Context.getVectorCompatDrawable(@DrawableRes id: Int) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AppCompatResources.getDrawable(this, id)
        else VectorDrawableCompat.create(resources, id, null)
