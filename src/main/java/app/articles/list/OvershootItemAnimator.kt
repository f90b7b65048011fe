package app.articles.list

import android.view.ViewPropertyAnimator
import android.view.animation.OvershootInterpolator
import com.elsadex.cadence.util.RecyclerItemAnimator

/**
 * Uses a [RecyclerItemAnimator] and customizes it to use an [OvershootInterpolator] to create the effect of "pop"ing
 */
internal class OvershootItemAnimator : RecyclerItemAnimator() {
    /**
     * Durations are in milliseconds. Adds run three times longer than changes.
     */
    init {
        changeDuration = 250
        addDuration = 750
    }

    /**
     * Tension 1.1 overshoots slightly past the target and then settles. Only move animations use
     * it.
     */
    override fun prepareMoveAnimator(animator: ViewPropertyAnimator) {
        animator.interpolator = OvershootInterpolator(1.1f)
    }
}
