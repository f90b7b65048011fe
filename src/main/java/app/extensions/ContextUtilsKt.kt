/*
 * Context helpers that read the active locale, load asset text, resolve colors with a black
 * fallback, show a one-button dialog through showCadenceAlertDialog, and fetch the notification
 * service.
 */
package app.extensions

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import java.io.InputStream
import java.util.Locale

/**
 * On API 24 and above, the first entry of the configured locale list is used; older versions read
 * the single locale field.
 */
fun Context.currentLocale(): Locale =
    if (isSdkAtLeast(Build.VERSION_CODES.N)) {
        resources.configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        resources.configuration.locale
    }

fun Context.assetToString(path: String): String {
    val inputStream: InputStream = assets.open(path)
    // use closes the reader after the whole asset is read into memory.
    return inputStream.bufferedReader().use { it.readText() }
}

@ColorInt
fun getColorCompat(
    context: Context?,
    @ColorRes colorResId: Int,
): Int =
    context
        ?.let { it.resources?.let { res -> ResourcesCompat.getColor(res, colorResId, null) } }
        ?: Color.BLACK

fun Context.showOneButtonAlertDialog(
    @StringRes titleResId: Int,
    @StringRes messageResId: Int,
    @StringRes buttonResId: Int,
    action: () -> Unit,
) {
    showCadenceAlertDialog {
        titleRes { titleResId }
        messageRes { messageResId }
        positiveButton(buttonResId, action)
    }
}

fun Context.notificationManager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
