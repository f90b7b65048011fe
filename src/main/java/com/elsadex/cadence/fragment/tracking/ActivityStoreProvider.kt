/*
 * Returns the fragment's host activity as its ViewModelStoreOwner, so view models get scoped to
 * that activity.
 */
package com.elsadex.cadence.fragment.tracking

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ActivityStoreProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = (fragment.activity as ViewModelStoreOwner)
}
