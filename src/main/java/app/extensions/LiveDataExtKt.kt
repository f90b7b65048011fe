/*
 * Signals observers with a bare Unit, and setting value needs the main thread.
 */
package app.extensions

import androidx.lifecycle.MutableLiveData

fun MutableLiveData<Unit>.trigger() {
    value = Unit
}
