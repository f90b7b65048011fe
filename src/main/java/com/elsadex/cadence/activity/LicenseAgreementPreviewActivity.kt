/*
 * Previews a license agreement of the LicenseAgreementType given to start, shown in
 * LicenseAgreementFragment. If the type cannot be read, the user sees a generic error toast and
 * the activity closes without showing anything.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.extensions.switchFragment
import app.license.LicenseAgreementFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.LicenseAgreementType

class LicenseAgreementPreviewActivity : BaseActivity() {

    companion object LicenseAgreementPreviewLauncher {
        fun start(activity: Activity, type: LicenseAgreementType) {
            val intent = Intent(activity, LicenseAgreementPreviewActivity::class.java)
            intent.putExtra("key_type", type)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_agreement)

        // The safe cast turns a missing or mistyped extra into null, which leads to the error
        // toast and finish below.
        val type = intent.getSerializableExtra("key_type") as? LicenseAgreementType
        if(type != null) {
            switchFragment(fragment = LicenseAgreementFragment.newInstance(type, true), addToBackStack = false)
        } else {
            Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
