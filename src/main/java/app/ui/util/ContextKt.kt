/*
 * Context helpers that resolve colors with fixed fallbacks and fetch the notification service.
 */
package app.ui.util

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

@ColorInt
fun Context.getColorAttr(@AttrRes attr: Int) = theme.obtainStyledAttributes(intArrayOf(attr)).run {
    @SuppressLint("ResourceType")
    getColor(0, Color.WHITE)
            .also { recycle() }
}

@ColorInt
fun Context?.getColorCompat(@ColorRes colorResId: Int) = this?.let { it.resources?.let {
    ResourcesCompat.getColor(it, colorResId, null) } } ?: Color.BLACK

val Context.notificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
