/*
 * Wraps a lambda as a RecyclerView item-animator callback, running it once animations finish.
 */
package app.articles.list

import androidx.recyclerview.widget.RecyclerView

internal class AnimationFinishListener(private val action: () -> Unit) :
        RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
    override fun onAnimationsFinished() {
        action()
    }
}
