/*
 * Hosts SearchFragment in the single-fragment layout.
 */
package com.elsadex.cadence.activity

import android.os.Bundle
import app.extensions.switchFragment
import app.learn.categories.SearchFragment
import com.elsadex.cadence.R

/**
 * The learn search, opened from the learn home's search field: it shows SearchFragment.
 */
class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        // On recreation the fragment manager restores SearchFragment, so it is added only on first
        // start, without a transition.
        if (savedInstanceState == null) {
            switchFragment(SearchFragment.create(), animate = false)
        }
    }
}
