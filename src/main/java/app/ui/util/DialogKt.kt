/*
 * Builds and shows an alert dialog from string resources.
 */
package app.ui.util

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

fun Fragment.showDialog(
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        @StringRes positiveButtonRes: Int,
        positiveAction: () -> Unit = {},
        @StringRes negativeButtonRes: Int? = null,
        negativeAction: () -> Unit = {}
) = AlertDialog.Builder(requireContext()).apply {
    setTitle(titleRes)
    setMessage(messageRes)
    setPositiveButton(positiveButtonRes) { _, _ -> positiveAction.invoke() }
    // The negative button is added only when a label resource is given.
    negativeButtonRes?.let {
        setNegativeButton(it) { _, _ -> negativeAction.invoke() } }
    show()
}
