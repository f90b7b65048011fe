/*
 * Shows a patient's tracking screen according to their trial state: a greeting card before the
 * trial starts or on day zero, and otherwise a refreshable list of tracking entries. Every view is
 * fetched through a per-view cache that is cleared when the view is destroyed. Entries come from a
 * TrackingViewModel shared with the host activity. When the adapter reports a finished entry, the
 * fragment logs an event, rebinds the save and error observers, and then submits the entry, so the
 * observers are attached before any result arrives. A successful save updates the row, shows a
 * snackbar and reschedules the daily morning or evening reminder.
 */
package com.elsadex.cadence.fragment.tracking

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.R.id as ViewIds
import app.base.BaseErrorFragment
import app.extensions.capitalizeWords
import app.extensions.cancelNotification
import app.extensions.getDaySuffix
import app.extensions.inflateView
import app.extensions.isSameDayAsToday
import app.extensions.scheduleRepeatingNotification
import app.extensions.showErrorSnackbarText
import app.extensions.showSnackbar
import app.tracking.entries.TrackingEntryAdapter
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.response.userinfo.TrialState
import com.elsadex.cadence.model.response.userinfo.trialState
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.model.tracking.isEmpty
import com.elsadex.cadence.model.tracking.reset
import com.elsadex.cadence.util.eveningReminderTime
import com.elsadex.cadence.util.morningReminderTime
import com.elsadex.cadence.view.PrimarySwipeRefreshLayout
import com.elsadex.cadence.viewmodel.TrackingViewModel
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class TrackingEntriesFragment : BaseErrorFragment() {

    companion object {
        fun newInstance(patientInfo: PatientInfo): TrackingEntriesFragment {
            val frag = TrackingEntriesFragment()
            // A fresh fragment has no arguments, so a new Bundle is created before the patient
            // info is stored under the key that patientInfo reads back.
            frag.arguments = frag.arguments ?: Bundle()
            frag.arguments?.putParcelable("extra.patient_info", patientInfo)
            return frag
        }
    }

    // Cache of views looked up in the fragment's root view
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Resolved on first access through Koin and scoped to the host activity, so other fragments of
     * the same activity get this same instance.
     */
    private val viewModel: TrackingViewModel by lazy(
        ViewModelLazyProvider(this, null, ActivityStoreProvider(this), null)
    )

    /**
     * Read once from the arguments set by newInstance; a fragment created without them throws on
     * first access.
     */
    private val patientInfo: PatientInfo by lazy {
        val patientInfo = arguments?.getParcelable<PatientInfo>("extra.patient_info")
        patientInfo ?: throw IllegalStateException("Need to pass patient info")
    }

    /**
     * Built on first use, after the arguments exist. The callback runs for each entry the user
     * finishes and drives the whole submit flow, with onError handed back by the adapter for that
     * entry.
     */
    private val adapter: TrackingEntryAdapter by lazy {
        TrackingEntryAdapter(
            sharedPrefs = sharedPrefs,
            eventTracker = eventTracker,
            patientInfo = patientInfo,
            onEntryInputFinished = { entry, onError ->

                if (!entry.isEmpty()) {
                    // An entry with neither pain nor activity counts as a morning check-in and is
                    // logged as "am" with its morning note; any other entry is logged as "pm" with
                    // its evening note, and a missing note becomes an empty string.
                    val hasPainActivityEntry = entry.painLevel != null || entry.activityLevel != null
                    eventTracker.logEvent(
                        "LogAdded",
                        "pain" to entry.painLevel?.name?.lowercase(Locale.getDefault()),
                        "activity" to entry.activityLevel?.name?.lowercase(Locale.getDefault()),
                        "sleep" to entry.sleepLevel?.name?.lowercase(Locale.getDefault()),
                        "comment" to (if (!hasPainActivityEntry) entry.morningNote ?: "" else entry.note
                            ?: ""),
                        "when" to (if (!hasPainActivityEntry) "am" else "pm")
                    )
                }

                // The observers of an earlier entry go, so this entry's onError is the one called.
                listOf(viewModel.savedEntry(), viewModel.emptyEntryError(), viewModel.sendError(), viewModel.giveUpError())
                    .forEach { it.removeObservers(viewLifecycleOwner) }
                viewModel.savedEntry().observe(viewLifecycleOwner) { savedEntry ->
                    savedEntry?.let {
                        // Reschedules the reminder for the next check-in of the same kind before
                        // the row is refreshed.
                        scheduleReminder(savedEntry)
                        // Same morning rule as above: isInput is true only when both pain and
                        // activity are null.
                        savedEntry.isInput =
                            savedEntry.painLevel == null && savedEntry.activityLevel == null
                        adapter.updateEntry(savedEntry)
                        // Snackbar priority: a callback request wins, then a pain level of MORE,
                        // then the plain sent messages. For example, an entry saved today with a
                        // pain level other than MORE and no callback request shows
                        // track_entry_sent_today, while a morning entry without pain shows
                        // track_entry_sent.
                        if (savedEntry.requestCallback) {
                            showSnackbar(
                                text = getString(R.string.track_entry_sent_with_callback_request),
                                duration = Snackbar.LENGTH_SHORT
                            )
                        } else if (savedEntry.painLevel == UserActivity.Level.MORE) {
                            showSnackbar(
                                text = getString(R.string.track_entry_sent_with_no_callback_request),
                                duration = Snackbar.LENGTH_SHORT
                            )
                        } else {
                            val message =
                                if (savedEntry.timestamp.isSameDayAsToday() && savedEntry.painLevel != null) {
                                    getString(
                                        R.string.track_entry_sent_today
                                    )
                                } else {
                                    getString(
                                        R.string.track_entry_sent
                                    )
                                }
                            showSnackbar(
                                text = message,
                                duration = Snackbar.LENGTH_SHORT
                            )
                        }
                    }
                }

                viewModel.emptyEntryError().observe(viewLifecycleOwner) {
                    it?.let {
                        // Any non-null emission counts as this error and is passed to the adapter
                        // through onError.
                        onError()
                        showSnackbar(
                            text = getString(R.string.error_creating_empty_tracking_entry),
                            actionText = R.string.lbl_ok
                        )
                    }
                }

                viewModel.sendError().observe(viewLifecycleOwner) {
                    it?.let {
                        onError()
                        showSnackbar(
                            text = getString(R.string.error_sending_response),
                            actionText = R.string.lbl_ok,
                            duration = Snackbar.LENGTH_LONG
                        )
                    }
                }

                viewModel.giveUpError().observe(viewLifecycleOwner) { entry ->
                    entry?.let {
                        // Runs when the view model stops retrying; the entry is reset and pushed
                        // back into the adapter so the row shows the reset state.
                        onError()
                        showErrorSnackbarText(
                            text = getString(R.string.error_sending_response_give_up),
                            duration = Snackbar.LENGTH_SHORT
                        )
                        entry.reset()
                        adapter.updateEntry(entry)
                    }
                }


                viewModel.submitEntry(entry)
            }
        )
    }

    /**
     * Uses the same morning rule as the save handler: an entry without pain or activity schedules
     * the morning reminder with id 1002, and any other entry schedules the evening one with id
     * 1003. Only the hour and minute are taken from the stored preference time, so a stored time
     * of 08:15 on any date gives 8 and 15.
     */
    private fun scheduleReminder(entry: TrackingEntry) {
        val now = Calendar.getInstance()
        if (entry.painLevel == null && entry.activityLevel == null) {
            //morning
            now.timeInMillis = sharedPrefs.morningReminderTime
            scheduleNotification(
                notificationId = 1002,
                hourOfDay = now[Calendar.HOUR_OF_DAY],
                minute = now[Calendar.MINUTE],
                notificationTitleResId = R.string.lbl_checkin_morning_reminder_notification_title,
                notificationMessageResId = R.string.lbl_checkin_morning_reminder_notification_message
            )
        } else {
            //evening
            now.timeInMillis = sharedPrefs.eveningReminderTime
            scheduleNotification(
                notificationId = 1003,
                hourOfDay = now[Calendar.HOUR_OF_DAY],
                minute = now[Calendar.MINUTE],
                notificationTitleResId = R.string.lbl_checkin_evening_reminder_notification_title,
                notificationMessageResId = R.string.lbl_checkin_evening_reminder_notification_message
            )
        }
    }

    /**
     * Runs after onCreateView, so the views that showTrialState looks up exist and
     * viewLifecycleOwner is ready for the observers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showTrialState(patientInfo)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflateView(R.layout.fragment_tracking_entries, container)

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the references to the destroyed views, so a recreated view is looked up fresh.
        clearFindViewByIdCache()
    }

    /**
     * Looks up a view once and then serves it from the cache. A null result is stored but still
     * counts as a miss, so the next call searches again; with no root view yet, it returns null
     * without caching anything.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache?.get(id)
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(id)
            viewCache?.put(id, cached)
        }
        return cached
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    // region Private Methods

    private fun showEarlyBirdState(patientInfo: PatientInfo) {
        findCachedViewById(ViewIds.cardTrackingEntriesEarlyBird)!!.visibility = View.VISIBLE

        (findCachedViewById(ViewIds.tvHello) as TextView).text =
            getString(R.string.lbl_greetings, patientInfo.firstName?.capitalizeWords() ?: "")

        // The first trial day is formatted as weekday, month and day in the device locale, and the
        // text from getDaySuffix for that timestamp is appended.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = patientInfo.trialDayOne
        val day = SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(calendar.time)

        (findCachedViewById(ViewIds.tvStartTracking) as TextView).text =
            getString(R.string.msg_early_bird_start_tracking, "$day${getDaySuffix(patientInfo.trialDayOne, requireContext())}")
    }

    private fun showDayZeroState(patientInfo: PatientInfo) {
        findCachedViewById(ViewIds.cardTrackingEntriesDayZero)!!.visibility = View.VISIBLE

        (findCachedViewById(ViewIds.tvTrackingDayZeroGreeting) as TextView).text =
            getString(R.string.lbl_greetings, patientInfo.firstName?.capitalizeWords() ?: "")

    }

    /**
     * Only the in-trial states reach this, so the list, pull-to-refresh and all list observers are
     * attached only in those states.
     */
    private fun setupEntriesList() {
        (findCachedViewById(ViewIds.rvTrackingEntries) as RecyclerView).apply {
            visibility = View.VISIBLE
            // The qualified this is needed because inside apply, a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@TrackingEntriesFragment.adapter
        }
        (findCachedViewById(ViewIds.psrTrackingEntriesRefresh) as PrimarySwipeRefreshLayout)
            .setOnRefreshListener { viewModel.refresh() }

        // Any non-null emission stops the refresh spinner, whatever its value.
        viewModel.refreshing().observe(viewLifecycleOwner) {
            it?.let {
                (findCachedViewById(ViewIds.psrTrackingEntriesRefresh) as PrimarySwipeRefreshLayout).isRefreshing =
                    false
            }
        }

        // Each emission replaces the adapter's whole entry list.
        viewModel.entries().observe(viewLifecycleOwner) { entries ->
            entries?.let { adapter.entries = entries }
        }

        viewModel.scrollToEntry().observe(viewLifecycleOwner) { entry ->
            entry?.let {
                // Entries are matched by timestamp; if none matches, indexOfFirst gives -1.
                val index = adapter.entries.indexOfFirst { it.timestamp == entry.timestamp }
                (findCachedViewById(ViewIds.rvTrackingEntries) as RecyclerView)
                    .smoothScrollToPosition(index)
            }
        }

    }

    private fun showTrialState(patientInfo: PatientInfo) {
        // The when covers all four states, and both IN_TRIAL and TRIAL_OVER show the list.
        when (patientInfo.trialState) {
            TrialState.EARLY_BIRD -> showEarlyBirdState(patientInfo)
            TrialState.DAY_ZERO -> showDayZeroState(patientInfo)
            TrialState.IN_TRIAL, TrialState.TRIAL_OVER -> setupEntriesList()
        }
    }

    private fun scheduleNotification(
        notificationId: Int,
        hourOfDay: Int,
        minute: Int,
        @StringRes notificationTitleResId: Int,
        @StringRes notificationMessageResId: Int
    ) {
        // Tapping the notification opens MainActivity with FLAG_ACTIVITY_CLEAR_TASK added to the
        // intent.
        val alarmIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // Today's date at the given hour and minute, with zero seconds, plus one day. At 14:00
        // with hour 20 and minute 30, the first alarm is tomorrow at 20:30, even though 20:30
        // today has not yet passed.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0

        val alarmStartTime: Long = calendar.timeInMillis + TimeUnit.DAYS.toMillis(1)
        // The alarm with this id is cancelled before the new one is scheduled; with no context,
        // neither call runs.
        context?.cancelNotification(notificationId)
        context?.scheduleRepeatingNotification(
            id = notificationId,
            title = getString(notificationTitleResId),
            messageBody = getString(notificationMessageResId),
            schedule = alarmStartTime,
            intent = alarmIntent
        )
    }


    // endregion
}
