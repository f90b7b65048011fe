/*
 * Shows an upload-data prompt and logs that it appeared; close and no-thanks just finish with the
 * default canceled result, while upload sets RESULT_OK first so the caller can tell acceptance
 * apart.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.os.Bundle
import com.elsadex.cadence.R
import com.elsadex.cadence.util.EventTracker
import kotlinx.android.synthetic.main.activity_therapy_upload.*
import org.koin.android.ext.android.inject

class TherapyUploadPromptActivity : BaseActivity() {

    private val eventTracker: EventTracker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_therapy_upload)

        imgClose.setOnClickListener { finish() }
        txtNoThanks.setOnClickListener { finish() }
        txtUploadData.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        eventTracker.logEvent("IPG UploadData ShowUpsell")
    }
}
