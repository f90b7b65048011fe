/*
 * Opens the PDF report screen for a patient signed in through the service wrapper, then checks the
 * download, the error and retry path, and the share chooser. Each test starts the screen the way
 * the app does, by calling ReportActivity.start on a throwaway caller, then building the intent
 * that call queued. Progress is observed through the analytics events the screen logs when a
 * report is viewed or shared. It is also observed through the visibility of the PDF, share and
 * error views. PdfiumStandIn is installed as a Robolectric shadow.
 */
package com.elsadex.cadence.activity

import app.BackendTest
import app.runUntil
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.view.View
import app.cadence.service.CadenceServiceWrapper
import com.elsadex.cadence.R
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.viewmodel.PdfType
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdf.PdfiumStandIn

/** The PDF report screen of the signed-in patient, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfiumStandIn::class])
class ReportActivityTest : BackendTest() {

    /**
     * Runs before each test to log in with a password, save the token and store the patient, so
     * the screen has a session and patient data for its report.
     */
    @Before
    fun start() = runBlocking {
        // the analytics stand-in outlives each test's application
        analytics().events.clear()
        val prefs = get<SharedPrefs>()
        val service = get<CadenceServiceWrapper>()
        prefs.saveUser(com.elsadex.common.model.User(id = "u-1001", clientId = "jordan.lee@example.com"))
        prefs.saveToken(service.loginWithPassword("jordan.lee@example.com", "temp-4417"))
        // The patient is fetched only after login has returned a token and that token has been
        // saved.
        prefs.savePatientInfo(service.getPatient())
    }


    private fun launch(type: PdfType): ReportActivity {
        // A bare Activity serves as the caller because start needs a context to launch from; the
        // intent it starts is then popped and used to build the real screen.
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).get()
        ReportActivity.start(caller, type)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
    }

    private fun analytics() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Filters under the list's own lock because the screen may log events from another thread
     * while the test reads them.
     */
    private fun events(name: String) = synchronized(analytics().events) { analytics().events.filter { it.first == name } }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as not shown.
     */
    private fun ReportActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsThePatientsTrialReport() {
        val report = launch(PdfType.TRIAL_PDF)
        // The viewed event is logged once the report is displayed, so it marks the end of loading.
        runUntil { events("mySCSReportViewed").isNotEmpty() }
        assertTrue(report.shown(R.id.pdfView) && report.shown(R.id.imgShare))
        // The downloaded report is stored under filesDir/reports and named after the PDF type;
        // ISO-8859-1 maps each byte to one character, so the binary file can be searched as text.
        val pdf = File(report.filesDir, "reports/trial_pdf.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Patient: Jordan Lee"))
    }

    @Test
    fun aFailedDownloadShowsTheErrorAndRetryLoadsTheReport() {
        // With the backend stopped before launch, the first download fails.
        backend.stop()
        val report = launch(PdfType.HEALTH_DATA_PDF)
        runUntil { report.shown(R.id.clError) }
        assertTrue(!report.shown(R.id.pdfView) && !report.shown(R.id.imgShare))
        // Once the backend is back, Retry downloads the report again on the same screen.
        backend.start()
        report.findViewById<View>(R.id.tvRetry).performClick()
        runUntil { events("mySCSHealthReportViewed").isNotEmpty() }
        assertTrue(report.shown(R.id.pdfView) && !report.shown(R.id.clError))
    }

    @Test
    fun sharingLogsTheChosenApp() {
        val report = launch(PdfType.TRIAL_PDF)
        runUntil { report.shown(R.id.imgShare) }
        report.findViewById<View>(R.id.imgShare).performClick()
        // Sharing goes through the system chooser rather than a direct send intent.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // the system's chooser tells the app which one the patient picked
        val picked = Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.example.mail", "com.example.mail.Compose"))
        val extras = chooser.extras!!
        // The chooser's extras hold exactly one IntentSender; firing it with
        // EXTRA_CHOSEN_COMPONENT acts as the system telling the app which target was picked.
        extras.keySet().mapNotNull { extras.get(it) as? IntentSender }.single().sendIntent(report, 0, picked, null, null)
        runUntil { events("mySCSReportShared").isNotEmpty() }
        // The share event records the chosen app's package under channel.
        assertEquals("com.example.mail", events("mySCSReportShared").single().second?.getString("channel"))
    }
}
