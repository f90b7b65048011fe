/*
 * Launches coroutines that set an optional loading LiveData to true while the work runs and back
 * to false when it ends, and sends failures to an error callback. launchWithCallback turns a
 * SingleLiveEvent into that callback and hands everything to launchWithErrorHandler. Caught
 * exceptions go through unwrapAndHandle, which peels off reflection wrappers and drops
 * cancellation. LiveData.value may only be set on the main thread, so the scope or context must
 * run there.
 */
package app.extensions

import androidx.lifecycle.MutableLiveData
import com.elsadex.cadence.util.SingleLiveEvent
import java.lang.reflect.UndeclaredThrowableException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Recurses so that nested wrappers are all removed: an UndeclaredThrowableException wrapping
 * another one that wraps an IOException reaches block as the IOException. Cancellation is ignored
 * so a cancelled job is not reported as an error.
 */
fun Throwable.unwrapAndHandle(block: (Throwable) -> Unit): Unit = if (this is UndeclaredThrowableException) {
    undeclaredThrowable.unwrapAndHandle(block)
} else if (this !is CancellationException) {
    block.invoke(this)
} else {
}

fun CoroutineScope.launchWithCallback(
    loading: MutableLiveData<Boolean>? = null,
    error: SingleLiveEvent<Throwable>? = null,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    coroutine: suspend CoroutineScope.() -> Unit
) = launchWithErrorHandler(
    loading,
    { error?.value = it },
    context,
    start,
    coroutine
)


fun CoroutineScope.launchWithErrorHandler(
    loading: MutableLiveData<Boolean>? = null,
    error: (Throwable) -> Unit = {},
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    coroutine: suspend CoroutineScope.() -> Unit
): Job = launch(context, start) {
    try {
        loading?.value = true
        coroutine.invoke(this)
    } catch (e: Exception) {
        // Only Exception is caught, so an Error still escapes the coroutine.
        e.unwrapAndHandle(error)
    } finally {
        // Runs on success, failure and cancellation, so the loading flag is always cleared.
        loading?.value = false
    }
}
