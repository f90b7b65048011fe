/*
 * Makes the view model its own coroutine scope, so subclasses can call launch directly.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A view model whose coroutines run on the given dispatcher and end when it is cleared.
 */
open class BaseViewModel2(mainDispatcher: CoroutineDispatcher) : ViewModel(), CoroutineScope {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling its siblings. The dispatcher is a
     * constructor parameter, so tests can replace Main.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + mainDispatcher

    override fun onCleared() {
        // Cancels every coroutine still running, such as a pending network call, before the model
        // goes away.
        cancel()
        super.onCleared()
    }
}
