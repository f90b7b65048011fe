/*
 * Shows a ReportFragment for the PdfType passed in the launching intent. start() writes that type
 * under KEY_REPORT_TYPE, and getReportType() reads it back when the activity is created.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.extensions.switchFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.fragment.tracking.ReportFragment
import com.elsadex.cadence.viewmodel.PdfType

class ReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        switchFragment(ReportFragment.newInstance(getReportType()))
    }

    private fun getReportType(): PdfType {
        // A missing intent, a missing extra, or a value that is not a PdfType all fall back to
        // TRIAL_PDF.
        return intent?.getSerializableExtra(KEY_REPORT_TYPE) as? PdfType ?: PdfType.TRIAL_PDF
    }

    companion object {

        private const val KEY_REPORT_TYPE = "key_report_type"

        fun start(activity: Activity, type: PdfType) {
            val intent = Intent(activity, ReportActivity::class.java)
            // The key must match the one getReportType() reads, or the report falls back to
            // TRIAL_PDF.
            intent.putExtra(KEY_REPORT_TYPE, type)
            activity.startActivity(intent)
        }
    }
}
