/*
 * Shows alert dialogs in the app's dialog style, configured by a builder lambda, with small
 * helpers for title, message and buttons.
 */
package app.extensions

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.elsadex.cadence.R

fun View.showCadenceAlertDialog(builder: AlertDialog.Builder.() -> Unit) {
    context.showCadenceAlertDialog(builder)
}

fun Context.showCadenceAlertDialog(builder: AlertDialog.Builder.() -> Unit) {
    AlertDialog.Builder(this, R.style.CadenceAlertDialog)
        .apply {
            // Set before builder() runs, so a caller can re-enable cancelling, and show() comes
            // last so every setting applies.
            setCancelable(false)
            builder()
            show()
        }
}

fun AlertDialog.Builder.titleRes(titleRes:() -> Int) {
    setTitle(titleRes())
}

fun AlertDialog.Builder.messageRes(messageRes:() -> Int) {
    setMessage(messageRes())
}

/**
 * The dialog and index arguments of the click are dropped, and action defaults to a no-op.
 */
fun AlertDialog.Builder.positiveButton(@StringRes textRes: Int, action: () -> Unit = {}) {
    setPositiveButton(textRes) { _, _ -> action() }
}

fun AlertDialog.Builder.negativeButton(@StringRes textRes: Int, action: () -> Unit = {}) {
    setNegativeButton(textRes) { _, _ -> action() }
}
