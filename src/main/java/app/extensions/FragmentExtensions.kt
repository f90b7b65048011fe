/*
 * Fragment helpers for starting intents, showing snackbars and dialogs, and swapping child
 * fragments. Errors pass through three layers. showErrorSnackbar turns the error type into text.
 * showErrorSnackbarText picks a button label from the duration. showSnackbar attaches the snackbar
 * to the anchor or to the fragment's view. launchIntentSafely checks that some activity resolves
 * the intent before starting it; if none does, it shows a short snackbar instead.
 */
package app.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.GenericError
import com.elsadex.cadence.model.NoNetworkError
import com.elsadex.cadence.model.ServerError
import com.elsadex.cadence.model.errorType
import com.google.android.material.snackbar.Snackbar

fun Fragment.launchIntentSafely(intent: Intent) {
    // With no context, for example when the fragment is detached, nothing happens.
    context?.let {
        val pm: PackageManager = it.packageManager
        //Check if there is an activity that can handle the new intent
        val activities: MutableList<ResolveInfo> = pm.queryIntentActivities(intent, 0)
        if (activities.isEmpty()) {
            showSnackbar(getString(R.string.action_not_supported), duration = Snackbar.LENGTH_SHORT)
        } else {
            startActivity(intent)
        }
    }
}

fun Fragment.dialPhone(phoneNumber: String) {
    launchIntentSafely(Intent(
        Intent.ACTION_DIAL,
        Uri.fromParts("tel", phoneNumber, null)
    ))
}

/**
 * True when a fragment with this tag is already in this manager.
 */
fun FragmentManager.isFragmentAdded(tag: String): Boolean = findFragmentByTag(tag) != null

@Suppress("unused") // Useful Extension Function
fun Context.isRtl(): Boolean =
    resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * Returns null, showing nothing, when neither anchor nor the fragment view exists.
 */
fun Fragment.showSnackbar(text: String, @StringRes actionText: Int? = null, duration: Int = Snackbar.LENGTH_INDEFINITE, anchor: View? = null, action: (() -> Unit)? = null): Snackbar? =
    (anchor ?: view)?.run {
        Snackbar.make(this, text, duration).apply {
            if (actionText != null) {
                // The button is added only when a label is given; with a null action, clicking it
                // just dismisses the snackbar.
                setAction(actionText) { action?.invoke() }
            }
            show()
        }
    }

fun Fragment.showErrorSnackbarText(text: String, anchor: View? = null, duration: Int = Snackbar.LENGTH_INDEFINITE, action: (() -> Unit)? = null) = showSnackbar(
    text,
    when(duration) {
        // An indefinite snackbar needs a button to close it: Retry when there is an action,
        // otherwise Dismiss. Timed snackbars get no button, so the action is never offered.
        Snackbar.LENGTH_INDEFINITE -> if (action != null) R.string.lbl_retry else R.string.lbl_dismiss
        else -> null
    },
    duration,
    anchor,
    action
)
fun Fragment.showErrorSnackbar(error: Throwable, anchor: View? = null, duration: Int = Snackbar.LENGTH_INDEFINITE, action: (() -> Unit)?): Snackbar? {
    val errorType = error.errorType

    return showErrorSnackbarText(
        when(errorType) {
            is NoNetworkError -> getString(R.string.error_no_network)
            is ServerError -> errorType.message ?: getString(R.string.msg_generic_error_header)
            is GenericError -> getString(R.string.msg_generic_error_header)
        },
        anchor,
        duration,
        action
    )
}

fun BaseErrorFragment.showOneButtonAlertDialog(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    @StringRes buttonRes: Int = R.string.lbl_dismiss,
    action: () -> Unit = {}
) = requireContext().showOneButtonAlertDialog(titleRes, messageRes, buttonRes, action)

fun BaseErrorFragment.showTwoButtonsAlertDialog(@StringRes titleRes: Int, @StringRes messageRes: Int, @StringRes negButtonRes: Int, negButtonAction: () -> Unit, @StringRes posButtonRes: Int, posButtonAction: () -> Unit) =
    requireContext().showCadenceAlertDialog {
        titleRes { titleRes }
        messageRes { messageRes }
        negativeButton(negButtonRes, negButtonAction )
        positiveButton(posButtonRes, posButtonAction)
    }

/**
 * Replaces whatever is in the container within the child fragment manager. commit schedules the
 * change rather than applying it at once.
 */
fun BaseErrorFragment.switchFragment(@IdRes containerId: Int, fragment: Fragment, animate: Boolean = false) {
    childFragmentManager.beginTransaction().apply {
        if (animate) setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        replace(containerId, fragment)
    }.commit()
}
