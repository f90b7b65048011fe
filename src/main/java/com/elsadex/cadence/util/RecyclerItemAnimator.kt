/*
 * Lets subclasses adjust RecyclerView item move animations while keeping DefaultItemAnimator's
 * behaviour.
 */
package com.elsadex.cadence.util

import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * The list's default item animations, with each move's animator handed to
 * [prepareMoveAnimator] before it runs.
 */
open class RecyclerItemAnimator : DefaultItemAnimator() {

    /**
     * Does nothing by default; subclasses override it, for example to set an interpolator or a
     * duration.
     */
    open fun prepareMoveAnimator(animator: ViewPropertyAnimator) = Unit

    /**
     * View.animate() returns the view's single animator, which the default move also uses when it
     * starts later, so settings made here apply to that move. The hook runs whatever super
     * returns.
     */
    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean =
        super.animateMove(holder, fromX, fromY, toX, toY).also { prepareMoveAnimator(holder.itemView.animate()) }
}
