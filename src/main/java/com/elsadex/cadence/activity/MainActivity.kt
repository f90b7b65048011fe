package com.elsadex.cadence.activity

import android.os.Bundle
import android.view.ViewGroup
import app.connect.contacts.ConnectFragment
import app.extensions.showNotificationBadge
import app.extensions.switchFragment
import app.learn.categories.LearnCategoriesFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.fragment.tracking.TrialTrackingFragment
import com.elsadex.cadence.viewmodel.LearnViewModel
import com.elsadex.cadence.viewmodel.TrackingViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The main screen: a bottom navigation over the content container, with the tracking home, learn
 * and connect tabs, whose screens go in R.id.fraLayoutContent as they join.
 */
class MainActivity : BaseActivity() {

    /** Shared with the tracking home's pages. */
    private val trackingViewModel: TrackingViewModel by viewModel()

    /** Shared with the learn tab, whose unread articles badge its item. */
    private val learnViewModel: LearnViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Each item carries the badge that showNotificationBadge shows and hides.
        val items = navigation.getChildAt(0) as ViewGroup
        for (i in 0 until items.childCount) {
            layoutInflater.inflate(R.layout.view_notification_badge, items.getChildAt(i) as ViewGroup, true)
        }
        navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_track -> switchFragment(TrialTrackingFragment.create(), animate = false)
                R.id.action_learn -> switchFragment(LearnCategoriesFragment.newInstance(), animate = false)
                R.id.action_connect -> switchFragment(ConnectFragment(), animate = false)
                else -> return@setOnNavigationItemSelectedListener false
            }
            true
        }
        learnViewModel.unreadCount.observe(this) { navigation.showNotificationBadge(R.id.action_learn, it > 0) }
        // The tracking home is the first tab; an action asks for one of its pages.
        when (intent.action) {
            "action.track.overview" -> trackingViewModel.openPage(overview = true)
            "action.track.day.by.day" -> trackingViewModel.openPage(overview = false)
        }
        if (savedInstanceState == null) {
            switchFragment(TrialTrackingFragment.create(), animate = false)
        }
    }
}
