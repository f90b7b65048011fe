/*
 * Shows a patient's tracking summary list and walks a new patient through first-time goal setup.
 * That setup runs as a day-zero choice, then a goal dialog, then a status card. Goal and
 * assessment edits and the therapy upload flows also start here. onActivityCreated reads
 * patientInfo from the arguments and subscribes to the shared TrackingViewModel, and most
 * observers rebuild adapter.summaries from patientInfo and the view model's current entries.
 * SummaryAdapter calls back into this fragment, which forwards changes to the view model and opens
 * dialogs in the activity-level TextInputView. The flag shouldShowGoalSetStatus links the "set
 * now" click to the later goal update, and request codes 171 and 172 tie each launched activity to
 * its branch in onActivityResult.
 */
package com.elsadex.cadence.fragment.tracking

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.TherapyUploadPromptActivity
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.response.userinfo.TrialState
import com.elsadex.cadence.model.response.userinfo.isDayBeforeLastDayOfTrial
import com.elsadex.cadence.model.response.userinfo.trialState
import com.elsadex.cadence.model.tracking.SummaryTherapyUpload
import com.elsadex.cadence.model.tracking.TherapyUploadStatus
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.view.PrimarySwipeRefreshLayout
import com.elsadex.cadence.view.TextInputView
import com.elsadex.cadence.viewmodel.TrackingViewModel
import app.ipg.IpgLauncher
import app.ipg.pairing.PairingViewModel
import app.base.BaseErrorFragment
import app.extensions.cancelNotification
import app.extensions.fadeIn
import app.extensions.fadeOut
import app.extensions.getDaySuffix
import app.extensions.inflateView
import app.extensions.isSameDayAsToday
import app.tracking.summary.SummaryAdapter
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TrackingSummaryFragment : BaseErrorFragment(), SummaryAdapter.SummaryCallback {

    /**
     * Obtained through Koin's sharedViewModel, so this instance is the host activity's and is
     * shared with other fragments of that activity; the pairing view model below is scoped to this
     * fragment alone.
     */
    private val viewModel: TrackingViewModel by sharedViewModel()

    /**
     * Assigned in onActivityCreated from the arguments and replaced later by patientInfoLiveData;
     * any method that reads it before onActivityCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var patientInfo: PatientInfo
    /**
     * Built lazily once per fragment instance, so a recreated view reattaches the same adapter;
     * this fragment is passed in as its SummaryCallback.
     */
    private val adapter: SummaryAdapter by lazy { SummaryAdapter(this) }
    private val therapyDeviceViewModel: PairingViewModel by viewModel()

    /**
     * Set when the user picks "now" at the day-zero choice, and read once by the goalObservable
     * observer to show the thank-you card; a cancelled non-initial goal dialog clears it.
     */
    private var shouldShowGoalSetStatus = false

    /**
     * The pattern gives the weekday, full month name and day number in the device locale, and the
     * suffix from getDaySuffix is appended straight after the day number before it fills the
     * string resource.
     */
    private fun buildEarlyBirdMessage(): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = patientInfo.trialDayOne
        val startDay = SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(calendar.time) + getDaySuffix(patientInfo.trialDayOne, requireContext())
        return getString(R.string.msg_early_bird_start_tracking, startDay)
    }

    /**
     * Does nothing unless the status card exists and is visible. With now = true it fades the card
     * out and the list in at once; with now = false the same swap is posted 300 ms later.
     */
    private fun animateGoalStatus(now: Boolean) {
        val goalStatusGroup = view?.findViewById<View>(R.id.clTrackingSummarySetGoalStatus)
        if (goalStatusGroup != null && goalStatusGroup.visibility == View.VISIBLE) {
            if (now) {
                goalStatusGroup.fadeOut()
                requireView().findViewById<RecyclerView>(R.id.rvTrackingSummary).fadeIn()
            }
            else {
                // The delayed runnable looks the views up again when it runs, not when it is
                // posted, and finds none once the page's view is destroyed.
                view?.postDelayed({
                    view?.findViewById<View>(R.id.clTrackingSummarySetGoalStatus)?.fadeOut()
                    view?.findViewById<RecyclerView>(R.id.rvTrackingSummary)?.fadeIn()
                }, 300)
            }
        }
    }

    /**
     * Goal-skipped variant of the status card; its Done button dismisses the card immediately.
     */
    private fun showGoalNotSet() {
        requireView().findViewById<ImageView>(R.id.ivSetGoalStatus).setImageResource(R.drawable.ic_hello_smile)
        requireView().findViewById<TextView>(R.id.tvSetGoalStatusHeader).setText(R.string.lbl_we_understand)
        requireView().findViewById<TextView>(R.id.tvSetGoalStatusSubHeader).setText(R.string.tracking_goal_not_set)
        requireView().findViewById<TextView>(R.id.btnSetGoalStatusDone).setOnClickListener { animateGoalStatus(true) }
    }

    /**
     * Goal-saved variant of the card. Early-bird patients get the start-day text and the explore
     * line, day-zero patients get a hint with the explore line hidden, and every other trial state
     * skips the card entirely.
     */
    private fun showTrialStatus() {
        requireView().findViewById<ImageView>(R.id.ivSetGoalStatus).setImageResource(R.drawable.ic_success)
        requireView().findViewById<TextView>(R.id.tvSetGoalStatusHeader).setText(R.string.lbl_thank_you)
        when (patientInfo.trialState) {
            TrialState.EARLY_BIRD -> {
                requireView().findViewById<TextView>(R.id.tvSetGoalStatusSubHeader).text = buildEarlyBirdMessage()
                requireView().findViewById<TextView>(R.id.tvSetGoalStatusExplore).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnSetGoalStatusDone).setOnClickListener { animateGoalStatus(true) }
            }
            TrialState.DAY_ZERO -> {
                requireView().findViewById<TextView>(R.id.tvSetGoalStatusSubHeader).text = getString(R.string.tracking_day_zero_hint)
                requireView().findViewById<TextView>(R.id.tvSetGoalStatusExplore).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnSetGoalStatusDone).setOnClickListener { animateGoalStatus(true) }
            }
            else -> {
                animateGoalStatus(true)
            }
        }
    }

    /**
     * The dialog is looked up in the activity's root view, so nothing happens if that view has no
     * TextInputView. An existing assessment is prefilled, while a new one shows a hint subtitle
     * instead. The upload prompt can follow only when a new assessment is added, whether it is
     * saved or cancelled, and only if shouldLaunchUpload agrees.
     */
    private fun openAssessmentDialog(assessment: String?, onAssessmentSet: (assessment: String) -> Unit = {}) {
        view?.rootView?.findViewById<TextInputView>(R.id.textInputView)?.show(
            config = {
                titleRes = R.string.tracking_summary_how_did_trial_go
                titleColor = R.color.color_primary
                titleSize = R.dimen.text_size_h4
                textSize = R.dimen.text_size_h5
                if (assessment != null) {
                    inputText = assessment
                }
                else {
                    subtitleRes = R.string.tracking_set_assessment_hint
                }
                allowEmpty = false
            },
            onCancel = {
                viewModel.cancelAssessmentEdit()
                eventTracker.logEvent(
                    "Goals AddTrialSummary",
                    "type" to if (assessment != null) "edit" else "add",
                    "choice" to "cancel"
                )

                if (assessment == null && viewModel.shouldLaunchUpload()) {
                    launchTherapyUpload()
                }
            },
            onSubmit = {
                viewModel.saveAssessment(it)
                onAssessmentSet(it)
                viewModel.cancelAssessmentEdit()
                eventTracker.logEvent(
                    "Goals AddTrialSummary",
                    "type" to if (assessment != null) "edit" else "add",
                    "choice" to "save",
                    "value" to it
                )

                if (assessment == null && viewModel.shouldLaunchUpload()) {
                    launchTherapyUpload()
                }
            }
        )
    }

    private fun openGoalDialog(goal: String?, isInitialSetup: Boolean) {
        // The title choice treats an empty goal like a missing one, while the logged "type" checks
        // only for null, so "" gets the set-goal title but is logged as "edit".
        val isEdit = !goal.isNullOrEmpty()
        view?.rootView?.findViewById<TextInputView>(R.id.textInputView)?.show(
            config = {
                titleRes = if (isEdit) R.string.lbl_edit_goal else R.string.tracking_set_your_goal

                titleColor = R.color.color_primary
                titleSize = R.dimen.text_size_h4

                inputHint = getString(R.string.tracking_set_your_goal_text)
                textSize = R.dimen.text_size_h6
                goal?.let { inputText = it } ?: run { subtitleRes = R.string.tracking_set_your_goal_hint }
                allowEmpty = false
            },
            onCancel = {
                eventTracker.logEvent(
                    "Goals AddGoal",
                    "type" to if (goal != null) "edit" else "add",
                    "choice" to "cancel"
                )
                if (isInitialSetup) {
                    showDayZeroSelection()
                }
                else {
                    shouldShowGoalSetStatus = false
                    requireView().findViewById<RecyclerView>(R.id.rvTrackingSummary).visibility = View.VISIBLE
                }
            },
            onSubmit = {
                viewModel.saveGoal(it)
                eventTracker.logEvent(
                    "Goals AddGoal",
                    "type" to if (goal != null) "edit" else "add",
                    "choice" to "save",
                    "value" to it
                )
            }
        )
    }

    /**
     * Swaps the day-zero panel for the status card, then fills the card by outcome.
     */
    private fun showGoalStatus(set: Boolean) {
        requireView().findViewById<View>(R.id.clTrackingSummarySetGoal).fadeOut()
        requireView().findViewById<View>(R.id.clTrackingSummarySetGoalStatus).fadeIn()

        if (set) showTrialStatus() else showGoalNotSet()
    }

    /**
     * Hides the list behind the day-zero panel. Both buttons call chooseDayZero first. "Later"
     * goes straight to the goal-not-set card, while "now" arms shouldShowGoalSetStatus and opens a
     * blank goal dialog in initial-setup mode.
     */
    private fun showDayZeroSelection() {
        requireView().findViewById<RecyclerView>(R.id.rvTrackingSummary).visibility = View.GONE
        requireView().findViewById<View>(R.id.clTrackingSummarySetGoal).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.btnSetGoalLater).setOnClickListener {
            viewModel.chooseDayZero()
            eventTracker.logEvent("Goals DayZeroSelection", "choice" to "later")
            showGoalStatus(set = false)
        }
        requireView().findViewById<TextView>(R.id.btnSetGoalNow).setOnClickListener {
            viewModel.chooseDayZero()
            shouldShowGoalSetStatus = true
            eventTracker.logEvent("Goals DayZeroSelection", "choice" to "now")
            requireView().findViewById<View>(R.id.clTrackingSummarySetGoal).fadeOut()
            openGoalDialog(null, isInitialSetup = true)
        }
    }

    /** The upload's options are in: the spinner of a pull that asked for them stops. */
    private fun hideLoading() {
        requireView().findViewById<PrimarySwipeRefreshLayout>(R.id.psrTrackingSummaryRefresh).isRefreshing = false
    }

    /**
     * Request code 172 selects the upsell branch in onActivityResult.
     */
    private fun launchTherapyUpload() {
        val intent = Intent(requireContext(), TherapyUploadPromptActivity::class.java)
        startActivityForResult(intent, 172)
    }

    /**
     * Does nothing while the view model has no current entries.
     */
    private fun updateAdapter() {
        viewModel.currentEntries?.let {
            adapter.summaries = (
                viewModel.buildSummaries(
                    patientInfo = patientInfo,
                    entries = it
                )
            )
        }
    }

    override fun onEntryChanged(entry: TrackingEntry) {
        viewModel.updateEntry(entry)
    }

    // Loads the upload options, then starts IPG pairing and the upload flow
    override fun onRefresh() {
        initIpgLibrary()
        // The observers of an earlier refresh go, so each refresh has one of each.
        listOf(viewModel.uploadLogOptions, viewModel.uploadLogOptionsError, therapyDeviceViewModel.isPaired)
            .forEach { it.removeObservers(viewLifecycleOwner) }
        // When options arrive, the spinner stops and a pairing observer is attached. Pairing then
        // starts, and the IPG log activity opens under code 171. An explicit false from isPaired
        // logs the pairing-start event, and null is ignored.
        viewModel.uploadLogOptions.observe(viewLifecycleOwner, Observer { logOptions ->
            logOptions?.let {
                hideLoading()
                therapyDeviceViewModel.isPaired.observe(viewLifecycleOwner, Observer { paired ->
                    if (paired != null && !paired) {
                        eventTracker.logEvent("IPG PairingStarted", "entry" to "upload")
                    }
                })
                therapyDeviceViewModel.startPairing()
                startActivityForResult(IpgLauncher.createLogIntent(requireContext(), it), 171)
            }
        })
        // The retry action reloads options only, leaving these observers attached, so a successful
        // retry still reaches the observer above.
        viewModel.uploadLogOptionsError.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                showError(it, action = {
                    viewModel.loadUploadOptions()
                })
            }
        })
        // Called after both observers are attached, so a result produced right away is not missed.
        viewModel.loadUploadOptions()
    }

    override fun onEditComment(text: String?) {
        dismissErrorSnackbar()
        openAssessmentDialog(text)
    }

    override fun onAddComment(text: String?) {
        dismissErrorSnackbar()
        openGoalDialog(text, isInitialSetup = false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without the parcelable, error() throws IllegalStateException and the fragment cannot
        // start.
        patientInfo =
            arguments?.getParcelable("extra.patient_info")
                ?: error("Need to pass patient info")

        if (viewModel.needsGoalSetup(patientInfo)) {
            showDayZeroSelection()
        }

        requireView().findViewById<RecyclerView>(R.id.rvTrackingSummary).let {
            it.adapter = adapter
        }
        // Pull-to-refresh reloads the summary through the view model; the upload flow in onRefresh
        // is a separate path.
        requireView().findViewById<PrimarySwipeRefreshLayout>(R.id.psrTrackingSummaryRefresh).setOnRefreshListener { viewModel.refresh() }

        viewModel.entryLiveData.observe(viewLifecycleOwner, Observer {
            it?.let(adapter::updateEntry)
        })
        viewModel.refreshing.observe(viewLifecycleOwner, Observer { refreshing ->
            refreshing?.let { requireView().findViewById<PrimarySwipeRefreshLayout>(R.id.psrTrackingSummaryRefresh).isRefreshing = it }
        })
        // Each error pair carries the message first and the goal text second, so the snackbar's
        // retry saves the same text again; assessment errors below use the same shape.
        viewModel.goalErrors.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                showError(it.first, action = {
                    viewModel.saveGoal(it.second)
                })
            }
        })
        viewModel.assessmentErrors.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                showError(it.first, action = {
                    viewModel.saveAssessment(it.second)
                })
            }
        })
        viewModel.scrollToBottom.observe(viewLifecycleOwner, Observer { scroll ->
            scroll?.let {
                requireView().findViewById<RecyclerView>(R.id.rvTrackingSummary).smoothScrollToPosition(adapter.itemCount - 1)
            }
        })

        // Each emission is a list of entries, converted with the current patientInfo into the
        // adapter's summaries.
        viewModel.summaries.observe(viewLifecycleOwner, Observer {
            it?.let {
                adapter.summaries = (
                    viewModel.buildSummaries(
                        patientInfo = patientInfo,
                        entries = it
                    )
                )
            }
        })
        // The goal value itself is unused; the list is rebuilt from currentEntries, and the status
        // card appears once if the day-zero "now" path armed the flag.
        viewModel.goalObservable.observe(viewLifecycleOwner, Observer { goal ->
            goal?.let {
                viewModel.currentEntries?.let {
                    adapter.summaries = (
                        viewModel.buildSummaries(
                            patientInfo = patientInfo,
                            entries = it
                        )
                    )
                }
                if (shouldShowGoalSetStatus) {
                    shouldShowGoalSetStatus = false
                    showGoalStatus(true)
                }
            }
        })
        viewModel.assessmentObservable.observe(viewLifecycleOwner, Observer { assessment ->
            assessment?.let {
                context?.cancelNotification(1004)

                // Notification 1005 is cancelled only when the assessment card was shown, the
                // assessment is from today, and the stored patient info says it is the day before
                // the trial's last day.
                if (sharedPrefs.wasAssessmentCardShown() &&
                    it.activityTimestamp.isSameDayAsToday()) {
                    val patientInfo = sharedPrefs.getPatientInfo()
                    if (patientInfo != null && patientInfo.isDayBeforeLastDayOfTrial)
                        context?.cancelNotification(1005)
                }

                // The local patientInfo read from sharedPrefs exists only inside the if block
                // above, so this rebuild uses the fragment's field.
                viewModel.currentEntries?.let {
                    adapter.summaries = (
                        viewModel.buildSummaries(
                            patientInfo = patientInfo,
                            entries = it
                        )
                    )
                }
            }
        })
        // Only the pair's first element is used; it replaces the field before being handed to
        // loadPatientInfo.
        viewModel.patientInfoLiveData.observe(viewLifecycleOwner, Observer { patientInfo ->
            patientInfo?.let {
                this.patientInfo = it.first
                viewModel.loadPatientInfo(this.patientInfo)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflateView(R.layout.fragment_tracking_summary, container)

    /**
     * Compares the two numbers of the progress pair, so (5, 5) counts as complete and (3, 5) does
     * not.
     */
    private fun isUploadComplete(result: Pair<Int, Int>) = result.first == result.second

    /**
     * Code 171 is the IPG log upload: only RESULT_OK with a complete progress pair is stored as
     * UPLOADED with the current time, and every other outcome is stored as INCOMPLETE. Code 172 is
     * the upload prompt: "yes" starts the upload flow through onRefresh, and "later" only logs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            171 -> {
                val upload = if (resultCode == RESULT_OK) {
                    val progress = data?.getSerializableExtra("key.extra.ipg.upload.progress")
                    if (progress != null && isUploadComplete(progress as Pair<Int, Int>)) {
                        SummaryTherapyUpload(TherapyUploadStatus.UPLOADED, DateFormatter.now())
                    }
                    else {
                        SummaryTherapyUpload(TherapyUploadStatus.INCOMPLETE)
                    }
                }
                else {
                    SummaryTherapyUpload(TherapyUploadStatus.INCOMPLETE)
                }
                sharedPrefs.saveSummaryTherapyUpload(upload)
                // Rebuilds the list once the upload status is saved; the rebuild is skipped while
                // the view model has no current entries.
                updateAdapter()
            }
            172 -> {
                if (resultCode == RESULT_OK) {
                    eventTracker.logEvent("IPG UploadData ClickUpsell", "value" to "yes")
                    onRefresh()
                }
                else {
                    eventTracker.logEvent("IPG UploadData ClickUpsell", "value" to "later")
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Dismisses a visible status card without delay, so it is not showing when the page returns.
     */
    override fun onStop() {
        super.onStop()
        animateGoalStatus(true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!isVisibleToUser) {
            // Paging away starts the delayed 300 ms dismissal of the status card.
            animateGoalStatus(false)
        }
    }

    companion object {
        /**
         * An existing arguments bundle is kept and only gains the patient info, under the key that
         * onActivityCreated reads back.
         */
        fun newInstance(patientInfo: PatientInfo) = TrackingSummaryFragment().apply {
            if (arguments == null) {
                arguments = Bundle()
            }

            arguments?.putParcelable("extra.patient_info", patientInfo)
        }
    }
}
