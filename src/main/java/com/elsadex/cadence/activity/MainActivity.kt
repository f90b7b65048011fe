package com.elsadex.cadence.activity

import android.os.Bundle
import android.view.ViewGroup
import com.elsadex.cadence.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The main screen: a bottom navigation over the content container, with the tracking home, learn
 * and connect tabs, whose screens go in R.id.fraLayoutContent as they join.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Each item carries the badge that showNotificationBadge shows and hides.
        val items = navigation.getChildAt(0) as ViewGroup
        for (i in 0 until items.childCount) {
            layoutInflater.inflate(R.layout.view_notification_badge, items.getChildAt(i) as ViewGroup, true)
        }
    }
}
