/*
 * Shows MedicalDeviceFragment for the device at a given index, optionally with the MRI card, and
 * keeps this screen's text at a font scale of 1 regardless of the system setting. start and
 * createIntent write the same extras, and onCreate reads them back with defaults of index 0 and no
 * MRI card.
 */
package com.elsadex.cadence.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.device.details.MedicalDeviceFragment
import app.extensions.switchFragment
import com.elsadex.cadence.R

class MedicalDeviceActivity : BaseActivity() {
    companion object MedicalDeviceLauncher {
        fun start(context: Context, deviceIndex: Int, showMriCard: Boolean) {
            context.startActivity(createIntent(context, deviceIndex, showMriCard))
        }

        fun createIntent(context: Context, deviceIndex: Int, showMriCard: Boolean): Intent {
            return Intent(context, MedicalDeviceActivity::class.java).apply {
                putExtra("activity.key_device_index", deviceIndex)
                putExtra("activity.key_show_mri_card", showMriCard)
            }
        }
    }

    override fun wrapBaseContext(newBase: Context?): Context? {
        // Passes the wrapped base context's resources to applyFontScale with 1f, so resources
        // loaded from it also use scale 1.
        return super.wrapBaseContext(newBase)?.also { applyFontScale(it.resources, 1f) }
    }

    override fun applyConfiguration(configuration: Configuration) {
        super.applyConfiguration(configuration)

        // Set after super, so this overrides whatever the base class applied and the configuration
        // always carries a font scale of 1.
        configuration.fontScale = 1f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_single_fragment)

        switchFragment(
            fragment = MedicalDeviceFragment.create(
                intent.getIntExtra("activity.key_device_index", 0),
                intent.getBooleanExtra("activity.key_show_mri_card", false)
            ), addToBackStack = false
        )
    }

}
