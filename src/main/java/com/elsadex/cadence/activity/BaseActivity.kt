/*
 * Gives every screen the injected SharedPrefs and two hooks, wrapBaseContext and
 * applyConfiguration, which the base class passes through the platform's context and configuration
 * setup.
 */
package com.elsadex.cadence.activity

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import com.elsadex.cadence.util.SharedPrefs
import org.koin.android.ext.android.inject

/**
 * Base of the app's screens: an AppCompat activity with the stored app state at hand. Screens
 * that swap fragments put them in the container R.id.fraLayoutContent.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Injected lazily, so it is resolved on first use, not when the activity is constructed.
     */
    protected val appPreferences: SharedPrefs by inject()

    // A screen can change the context it runs in (wrapBaseContext) and the configuration it is
    // given (applyConfiguration), for example to pin its font scale.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(wrapBaseContext(newBase))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // Applied before super, so the change becomes part of the configuration the platform then
        // uses; a null configuration is passed on unchanged.
        overrideConfiguration?.let { applyConfiguration(it) }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    protected open fun wrapBaseContext(newBase: Context?): Context? = newBase

    protected open fun applyConfiguration(configuration: Configuration) = Unit

    @Suppress("DEPRECATION")
    protected fun applyFontScale(resources: Resources, fontScale: Float) {
        val configuration = resources.configuration
        // Changes the resources' own configuration object in place and then applies it.
        configuration.fontScale = fontScale
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
