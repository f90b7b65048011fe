package com.elsadex.cadence.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import app.cadence.service.CadenceServiceWrapper
import app.connect.contacts.ConnectFragment
import app.extensions.showNotificationBadge
import app.extensions.switchFragment
import app.learn.categories.LearnCategoriesFragment
import app.onboarding.tasks.PermTasksFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.fragment.tracking.TrialTrackingFragment
import com.elsadex.cadence.viewmodel.LearnViewModel
import com.elsadex.cadence.viewmodel.TrackingViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.koin.android.ext.android.inject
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
                R.id.action_track -> switchFragment(firstTab(), animate = false)
                R.id.action_learn -> switchFragment(LearnCategoriesFragment.newInstance(), animate = false)
                R.id.action_connect -> switchFragment(ConnectFragment(), animate = false)
                else -> return@setOnNavigationItemSelectedListener false
            }
            true
        }
        learnViewModel.unreadCount.observe(this) { navigation.showNotificationBadge(R.id.action_learn, it > 0) }
        // Loaded at start, so the badge shows before the Learn tab is opened.
        learnViewModel.fetchLearnSections()
        // The first tab follows the patient's stage; an action asks for one of the tracking home's pages.
        when (intent.action) {
            "action.track.overview" -> trackingViewModel.openPage(overview = true)
            "action.track.day.by.day" -> trackingViewModel.openPage(overview = false)
        }
        if (savedInstanceState == null) {
            switchFragment(firstTab(), animate = false)
            followStage()
        }
    }

    private val cadenceService: CadenceServiceWrapper by inject()

    /** The patient's stage from the backend is kept, and changes the first tab shown if it moved it. */
    private fun followStage() = liveData { emit(runCatching { cadenceService.getTrialStage() }.getOrNull()) }
        .observe(this, Observer { stage ->
            stage?.let(appPreferences::saveTrialStage)
            val shown = supportFragmentManager.findFragmentById(R.id.fraLayoutContent)
            val tab = firstTab()
            if ((shown is TrialTrackingFragment || shown is PermTasksFragment) && shown.javaClass != tab.javaClass) {
                switchFragment(tab, animate = false)
            }
        })

    /** The implant candidate's journey in the implant stages (the switch's cases 2 to 7), else the tracking home, by the stage last kept. */
    fun firstTab(): Fragment =
        if (TrialStageSwitchMap.`$SwitchMap$com$elsadex$cadence$model$TrialStage`[appPreferences.getTrialStage().ordinal] in 2..7) {
            PermTasksFragment()
        } else {
            TrialTrackingFragment.create()
        }
}
