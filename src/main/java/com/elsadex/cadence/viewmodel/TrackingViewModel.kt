/*
 * refresh is the entry point: it loads the patient, the settings and the activities, keeps the
 * latest goal and assessment apart from the untyped day activities, and builds one TrackingEntry a
 * trial day for summaries and entries. The goal, assessment and patientInfo it stores then feed
 * needsGoalSetup, shouldShowOverview, shouldLaunchUpload and buildSummaries. submitEntry, saveGoal
 * and saveAssessment update that kept state only on success, and each reports failures on its own
 * event. Calling openPage before refresh decides which page opens once the data arrives.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.getMidnightOffset
import app.extensions.isYesterday
import app.extensions.isSameDayAsToday
import app.extensions.launchWithErrorHandler
import app.extensions.toLogType
import app.extensions.trigger
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.response.userinfo.TrialState
import com.elsadex.cadence.model.response.userinfo.hasNoTrialDates
import com.elsadex.cadence.model.response.userinfo.isTherapyUploadTime
import com.elsadex.cadence.model.response.userinfo.trialDay
import com.elsadex.cadence.model.response.userinfo.trialDurationDays
import com.elsadex.cadence.model.response.userinfo.trialState
import com.elsadex.cadence.model.tracking.SummaryActivity
import com.elsadex.cadence.model.tracking.SummaryAssessment
import com.elsadex.cadence.model.tracking.SummaryEntry
import com.elsadex.cadence.model.tracking.SummaryGoal
import com.elsadex.cadence.model.tracking.SummaryTrialEnd
import com.elsadex.cadence.model.tracking.SummaryTrialProgress
import com.elsadex.cadence.model.tracking.TherapyUploadStatus
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.TrackingSummary
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.model.tracking.isEmpty
import com.elsadex.cadence.model.tracking.missingActivityData
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SingleLiveEvent
import com.elsadex.shortcuts.referenceCard.model.PatientSettings
import java.util.TimeZone
import kotlin.math.min
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import retrofit2.HttpException

/**
 * The tracking home's data, shared by its pages (day-by-day entries and the overview): the
 * patient and their settings, the trial days built from the patient's activities on the backend,
 * the goal and the end-of-trial assessment, and the therapy upload's options.
 */
class TrackingViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val sharedPrefs: SharedPrefs,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    val refreshing = MutableLiveData<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()
    val patientDataEvent = MutableLiveData<Pair<PatientInfo, PatientSettings>>()
    val patientInfoLiveData: LiveData<Pair<PatientInfo, PatientSettings>> get() = patientDataEvent
    /** The patient has no trial yet: the account is not joined to a clinic's patient. */
    val notAuthenticatedEvent = SingleLiveEvent<Unit>()
    val showOverviewEvent = SingleLiveEvent<Unit>()
    val trackingEntryEvent = SingleLiveEvent<TrackingEntry>()

    /** The trial days so far, oldest first, for the overview. */
    val summaries = MutableLiveData<List<TrackingEntry>>()
    val entryLiveData = SingleLiveEvent<TrackingEntry>()
    val scrollToBottom = SingleLiveEvent<Unit>()

    val uploadLogOptions = SingleLiveEvent<HashMap<Int, Int>>()
    val uploadLogOptionsError = SingleLiveEvent<Throwable>()

    /** The text that failed to save goes with its error, so a retry can send it again. */
    val goalErrors = SingleLiveEvent<Pair<Throwable, String>>()
    val assessmentErrors = SingleLiveEvent<Pair<Throwable, String>>()
    val goalObservable = MutableLiveData<UserActivity>()
    val assessmentObservable = MutableLiveData<UserActivity>()

    /** Whether the text input overlay is closed. */
    val inputHidden = MutableLiveData(true)

    /**
     * The entries of the last refresh, oldest first; submitEntry swaps saved entries into it and
     * loadPatientInfo posts it again.
     */
    var currentEntries: List<TrackingEntry>? = null
        private set

    private val entryList = MutableLiveData<List<TrackingEntry>>()
    private val savedEntry = SingleLiveEvent<TrackingEntry>()
    private val emptyEntryError = SingleLiveEvent<TrackingEntry>()
    private val sendError = SingleLiveEvent<Throwable>()
    private val giveUpError = SingleLiveEvent<TrackingEntry>()
    private val scrollToEntry = SingleLiveEvent<TrackingEntry>()

    /**
     * Set by refresh and loadPatientInfo; shouldLaunchUpload answers false while it is null.
     */
    private var patientInfo: PatientInfo? = null
    /**
     * The latest goal and assessment activities, from refresh or from a successful save; null
     * while none exists, which needsGoalSetup and shouldShowOverview test.
     */
    private var goal: UserActivity? = null
    private var assessment: UserActivity? = null
    /** The page the main screen was opened for, shown once the patient's data is in. */
    private var requestedOverview: Boolean? = null

    fun refreshing(): LiveData<Boolean> = refreshing
    fun entries(): LiveData<List<TrackingEntry>> = entryList
    fun savedEntry(): LiveData<TrackingEntry> = savedEntry
    fun emptyEntryError(): LiveData<TrackingEntry> = emptyEntryError
    fun sendError(): LiveData<Throwable> = sendError
    fun giveUpError(): LiveData<TrackingEntry> = giveUpError
    fun scrollToEntry(): LiveData<TrackingEntry> = scrollToEntry

    fun setInputHidden(hidden: Boolean) {
        inputHidden.value = hidden
    }

    fun openPage(overview: Boolean) {
        // Only remembered here: refresh acts on it after its data is posted and then clears it, so
        // it applies to one refresh.
        requestedOverview = overview
    }

    fun refresh(): Job = launchWithErrorHandler(refreshing, { errorEvent.value = it }) {
        val info = cadenceService.getPatient()
        // A patient without trial dates stops the refresh before settings and activities are
        // fetched, and nothing is posted but notAuthenticatedEvent.
        if (info.hasNoTrialDates()) {
            notAuthenticatedEvent.trigger()
            return@launchWithErrorHandler
        }
        val settings = cadenceService.getPatientSettings()
        // Sorted by time, so lastOrNull below gives the latest goal and assessment and
        // buildEntries applies a day's activities in order.
        val activities = cadenceService.getUserActivities().sortedBy { it.activityTimestamp }
        goal = activities.lastOrNull { it.type == UserActivity.Type.Goal }
        assessment = activities.lastOrNull { it.type == UserActivity.Type.Assessment }
        sharedPrefs.savePatientInfo(info)
        patientInfo = info
        // Only untyped activities make day entries; goal and assessment activities are left out of
        // them.
        val entries = buildEntries(info, activities.filter { it.type == null })
        currentEntries = entries
        patientDataEvent.value = info to settings
        summaries.value = entries
        // The day pages get the list reversed, newest day first, while summaries keeps it oldest
        // first.
        entryList.value = entries.reversed()
        when (requestedOverview) {
            true -> showOverviewEvent.trigger()
            // false opens the day pages at the latest day; an empty list does nothing.
            false -> entries.lastOrNull()?.let { updateEntry(it) }
            null -> Unit
        }
        requestedOverview = null
    }

    /** One entry a trial day, from day 1 to today (or the last day), with that day's activities. */
    private fun buildEntries(info: PatientInfo, activities: List<UserActivity>): List<TrackingEntry> =
        (1..min(info.trialDay, info.trialDurationDays)).map { day ->
            val entry = TrackingEntry(info.trialStart.getMidnightOffset(day).time)
            // Days run from 1 to the smaller of trialDay and trialDurationDays, so trial day 12 of
            // a 10-day trial gives 10 entries, and a trialDay below 1 gives none. An activity
            // belongs to a day when its midnight-offset timestamp equals the day's. Since the list
            // is sorted, a later activity's non-null value overwrites an earlier one and a null
            // never clears one: sleep 3 followed by pain 5 gives an entry with both.
            activities.filter { it.activityTimestamp.getMidnightOffset().time == entry.timestamp }.forEach {
                it.sleepLevel?.let { level -> entry.sleepLevel = level }
                it.morningNote?.let { note -> entry.morningNote = note }
                it.painLevel?.let { level -> entry.painLevel = level }
                it.activityLevel?.let { level -> entry.activityLevel = level }
                it.note?.let { note -> entry.note = note }
                // Once any activity of the day asked for a callback, the flag stays true; a false
                // or null never resets it.
                if (it.requestCallback == true) entry.requestCallback = true
            }
            // Today and yesterday take input until both the morning and the evening are logged.
            entry.isInput = (entry.timestamp.isSameDayAsToday() || entry.timestamp.isYesterday()) &&
                (entry.sleepLevel == null || entry.missingActivityData())
            entry
        }

    /**
     * Sends the morning part (sleep, morning note) or, once pain or activity is given, the evening
     * part of an entry with its sleep level. A server's refusal gives the entry up; other failures leave it to be sent
     * again.
     */
    fun submitEntry(entry: TrackingEntry) {
        // An empty entry is refused before any request, and emptyEntryError carries it back.
        if (entry.isEmpty()) {
            emptyEntryError.postValue(entry)
            return
        }
        val zone = TimeZone.getDefault().id
        // The choice rests on painLevel and activityLevel only. A morning note set together with
        // pain is not sent, as the evening payload has no morningNote.
        val activity = if (entry.painLevel == null && entry.activityLevel == null) {
            UserActivity(activityTimestamp = entry.timestamp, zoneId = zone, sleepLevel = entry.sleepLevel,
                morningNote = entry.morningNote)
        } else {
            UserActivity(activityTimestamp = entry.timestamp, zoneId = zone, sleepLevel = entry.sleepLevel, activityLevel = entry.activityLevel,
                painLevel = entry.painLevel, note = entry.note, requestCallback = entry.requestCallback)
        }
        // An HttpException gives the entry up through giveUpError; any other throwable goes to
        // sendError so the entry can be sent again.
        launchWithErrorHandler(error = { if (it is HttpException) giveUpError.value = entry else sendError.value = it }) {
            cadenceService.submitUserActivity(activity)
            // Only after success does the kept list take the sent entry in place of the one with
            // the same timestamp; an unknown timestamp changes nothing.
            currentEntries = currentEntries?.map { if (it.timestamp == entry.timestamp) entry else it }
            savedEntry.value = entry
            entryLiveData.value = entry
        }
    }

    /** A day picked in the overview opens the day-by-day page at that day. */
    fun updateEntry(entry: TrackingEntry) {
        trackingEntryEvent.value = entry
        scrollToEntry.value = entry
    }

    /** The patient info the overview now shows; its rows are built again with it. */
    fun loadPatientInfo(info: PatientInfo) {
        // Stores the info for shouldLaunchUpload and posts the last entries again, unchanged, so
        // observers of summaries rebuild; before any refresh there are none to post.
        patientInfo = info
        currentEntries?.let { summaries.value = it }
    }

    /** Before the trial's first day the choice to set a goal now or later is asked, once, unless a goal is set. */
    fun needsGoalSetup(info: PatientInfo): Boolean =
        goal == null && sharedPrefs.shouldShowInputGoalPrompt() &&
            (info.trialState == TrialState.EARLY_BIRD || info.trialState == TrialState.DAY_ZERO)

    /** The overview comes first while the goal is to be set, or at the trial's end while its tasks are open. */
    fun shouldShowOverview(info: PatientInfo): Boolean =
        needsGoalSetup(info) || (info.isTherapyUploadTime && (assessment == null || !isUploaded()))

    /** After the first assessment the upload is offered, unless the therapy data is uploaded. */
    fun shouldLaunchUpload(): Boolean = patientInfo?.isTherapyUploadTime == true && !isUploaded()

    /**
     * Read on each call from the same stored upload card that buildSummaries adds as a row.
     */
    private fun isUploaded() = sharedPrefs.getSummaryTherapyUpload().uploadStatus == TherapyUploadStatus.UPLOADED

    /**
     * The overview's rows: the goal, the trial range, a row a trial day (days ahead empty), and
     * from the day before the last the assessment and the therapy upload; the end once it is over.
     */
    fun buildSummaries(patientInfo: PatientInfo, entries: List<TrackingEntry>): List<TrackingSummary> {
        val state = patientInfo.trialState
        // The goal row falls back to the trial start when no goal exists, and its last argument is
        // false only once the trial is over.
        val rows = mutableListOf<TrackingSummary>(
            SummaryGoal(goal?.content, goal?.activityTimestamp ?: patientInfo.trialStart, state != TrialState.TRIAL_OVER),
            SummaryTrialProgress(patientInfo.trialStart, patientInfo.trialEnd)
        )
        // Day rows come only during the trial or after it. Each trial day gets one, with the entry
        // of the same timestamp or null: 30 days and 5 entries give 30 rows, 25 of them without an
        // entry.
        if (state == TrialState.IN_TRIAL || state == TrialState.TRIAL_OVER) {
            (1..patientInfo.trialDurationDays).mapTo(rows) { day ->
                val timestamp = patientInfo.trialStart.getMidnightOffset(day).time
                SummaryEntry(day, entries.firstOrNull { it.timestamp == timestamp })
            }
        }
        // Adding the assessment and upload rows also records in preferences that both cards were
        // shown, so every call of this builder has that effect.
        if (patientInfo.isTherapyUploadTime) {
            rows += SummaryAssessment(assessment?.content, assessment?.activityTimestamp ?: patientInfo.trialEnd)
            sharedPrefs.setAssessmentCardShown(true)
            rows += sharedPrefs.getSummaryTherapyUpload()
            sharedPrefs.setTherapyUploadCardShown(true)
        }
        if (state == TrialState.TRIAL_OVER) rows += SummaryTrialEnd
        return rows
    }

    fun chooseDayZero() {
        // Stored in preferences, so needsGoalSetup stays false from now on, also after a restart,
        // until the preference is set again.
        sharedPrefs.setShouldShowInputGoalPrompt(false)
    }

    /**
     * The goal is sent as a SummaryActivity with the current time and true, the assessment below
     * with false. The backend's reply is kept as goal, which makes needsGoalSetup false.
     */
    fun saveGoal(text: String): Job = launchWithErrorHandler(error = { goalErrors.value = it to text }) {
        val saved = cadenceService.submitUserActivity(SummaryActivity(text, DateFormatter.getNowMillis(), true))
        goal = saved
        goalObservable.value = saved
    }

    fun saveAssessment(text: String): Job = launchWithErrorHandler(error = { assessmentErrors.value = it to text }) {
        // Once an assessment is kept, shouldShowOverview at upload time still holds only until the
        // therapy data is uploaded.
        val saved = cadenceService.submitUserActivity(SummaryActivity(text, DateFormatter.getNowMillis(), false))
        assessment = saved
        assessmentObservable.value = saved
    }

    /** The assessment's input is closed: the list shows its end, where the assessment is. */
    fun cancelAssessmentEdit() {
        scrollToBottom.trigger()
    }

    /** The backend's log options (log type name to count) as log type number to count. */
    fun loadUploadOptions(): Job = launchWithErrorHandler(error = { uploadLogOptionsError.value = it }) {
        val options = HashMap<Int, Int>()
        // Names that toLogType maps to -1 are dropped; if two names map to one log type, the later
        // count wins.
        cadenceService.getTherapyUploadConfig().forEach { (name, count) ->
            name.toLogType().takeIf { it != -1 }?.let { options[it] = count }
        }
        uploadLogOptions.value = options
    }
}
