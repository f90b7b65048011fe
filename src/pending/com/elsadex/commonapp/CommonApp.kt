/*
 * Sets up Segment analytics once at application start: it builds a client from a string-resource
 * key, tracks lifecycle events, turns logging off, registers two integrations and installs the
 * client as the process-wide singleton.
 */
package com.elsadex.commonapp

import app.BaseApplication

import com.elsadex.cadence.R
import com.segment.analytics.Analytics

import component.AppComponent

import provider.AppComponentProvider

class CommonApp : BaseApplication(), AppComponentProvider {
    lateinit var appComponent: AppComponent

    override fun onCreate() {
        // The base application setup runs before the analytics client is built.
        super.onCreate()

        // Set up the Analytics singleton's client instance.
        val segmentAnalytics =
            Analytics.Builder(this, getString(R.string.segment_api_key))
                .apply {
                    trackApplicationLifecycleEvents()
                    logLevel(Analytics.LogLevel.NONE)
                    use(ad.a_2.j)
                    use(bd.a_2.n)
                }.build()

        Analytics.setSingletonInstance(segmentAnalytics)
    }
}
