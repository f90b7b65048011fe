package app.ui.livedata

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription,
 * used for events like navigation and Snackbar messages.
 *
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue().
 *
 * Only one observer is notified of a change, even if several are registered.
 * <br></br>
 * This class is used to solve problems like showing a Toast: if it's in the MutableLiveData, it
 * will pop up every time the Activity is loaded (when device rotation causes recreation).
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Each observer gets its own wrapper, but all share one pending flag, so the first wrapper
        // to see a value consumes it and the others skip it.
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(t: T?) {
        // Set before super.setValue because the wrappers run during that call and must see the
        // flag.
        pending.set(true)
        super.setValue(t)
    }

    companion object {

        private const val TAG = "SingleLiveEvent"
    }
}
