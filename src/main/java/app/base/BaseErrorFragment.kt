/*
 * A base fragment that gives subclasses injected shared preferences and an event tracker, a
 * guarded one-time IPG library setup, and error snackbars. The three showError overloads take a
 * string resource, plain text or a Throwable, and all default to an indefinite snackbar. Each one
 * stores the snackbar it creates, so dismissErrorSnackbar can later close it.
 */
package app.base

import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.extensions.showErrorSnackbar
import app.extensions.showErrorSnackbarText
import com.elsadex.cadence.service.TherapyUploadService
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.util.IpgEventTracker
import com.elsadex.cadence.util.SharedPrefs
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.ipg.IpgLauncher
import org.koin.android.ext.android.inject

open class BaseErrorFragment : Fragment() {
    protected val sharedPrefs: SharedPrefs by inject()

    protected val eventTracker: EventTracker by inject()

    /**
     * Kept per fragment instance, so a newly created fragment calls IpgLauncher.init again.
     */
    private var ipgLibraryInitialized = false

    // Initialises the IPG library only once per fragment instance.
    protected fun initIpgLibrary() {
        if (!ipgLibraryInitialized) {
            IpgLauncher.init(requireContext(), TherapyUploadService::class.java, IpgEventTracker())
            ipgLibraryInitialized = true
        }
    }

    /**
     * Holds only the most recently shown snackbar; each showError call overwrites it, so older
     * ones can no longer be dismissed from here.
     */
    private var errorSnackbar: Snackbar? = null

    protected fun showError(
        @StringRes textResId: Int,
        view: View? = null,
        duration: Int = BaseTransientBottomBar.LENGTH_INDEFINITE,
        action: (() -> Unit)? = null
    ) {
        // Resolves the resource, then delegates to the String overload so that both paths store
        // the snackbar the same way.
        showError(getString(textResId), view, duration, action)
    }

    protected fun showError(
        text: String,
        view: View? = null,
        duration: Int = BaseTransientBottomBar.LENGTH_INDEFINITE,
        action: (() -> Unit)? = null
    ) {
        errorSnackbar = showErrorSnackbarText(text, view, duration, action)
    }

    protected fun showError(
        error: Throwable,
        view: View? = null,
        duration: Int = BaseTransientBottomBar.LENGTH_INDEFINITE,
        action: (() -> Unit)? = null
    ) {
        errorSnackbar = showErrorSnackbar(error, view, duration, action)
    }

    protected fun dismissErrorSnackbar() {
        // Does nothing when no error snackbar has been shown yet.
        errorSnackbar?.dismiss()
    }
}
