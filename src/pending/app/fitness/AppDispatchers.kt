/*
 * Exposes the main and IO coroutine dispatchers as shared fields, so callers can take them from
 * one object rather than from Dispatchers directly.
 */
package app.fitness

import android.os.Looper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object AppDispatchers {

    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    private object EnsureLooper : () -> Any {
        override fun invoke(): Any = Looper.myLooper() ?: Looper.prepare()
    }

    init {
        // Only referenced here; never invoked.
        EnsureLooper
    }
}
