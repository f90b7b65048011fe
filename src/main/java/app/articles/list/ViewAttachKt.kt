/*
 * Runs an action once a view is attached: at once, through the view's message queue, or after a
 * one-time attach listener fires.
 */
package app.articles.list

import android.view.View
import androidx.core.view.ViewCompat

fun View.runWhenAttached(action: () -> Unit): Unit = runWhenLaidOut(action)

private fun View.runWhenLaidOut(action: () -> Unit) {
    when {
        // When already attached, the action runs synchronously on the calling thread.
        isAttachedToWindow -> action()
        ViewCompat.isLaidOut(this) -> post { action() }
        else -> {
            this@runWhenLaidOut.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(view: View) {}
                override fun onViewAttachedToWindow(view: View) {
                    // Unregistering first keeps the action from running again on later
                    // re-attaches.
                    this@runWhenLaidOut.removeOnAttachStateChangeListener(this)
                    post { action() }
                }
            })
        }
    }
}
