package com.elsadex.cadence.activity

import androidx.appcompat.app.AppCompatActivity
import com.elsadex.cadence.util.SharedPrefs
import org.koin.android.ext.android.inject

/**
 * Base of the app's screens: an AppCompat activity with the stored app state at hand. Screens
 * that swap fragments put them in the container R.id.fraLayoutContent.
 */
open class BaseActivity : AppCompatActivity() {

    protected val appPreferences: SharedPrefs by inject()
}
