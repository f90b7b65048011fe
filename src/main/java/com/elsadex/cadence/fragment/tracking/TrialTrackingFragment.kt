/*
 * Hosts a two-page pager of day-by-day entries and an overview, with matching tabs, driven by
 * events from a tracking view model and a trial view model. onActivityCreated wires click and page
 * listeners, registers every observer, then asks for a first refresh. When patient data arrives,
 * PatientInfoObserver shows the tabs and report icon and rebuilds the pager through setupTabsFor.
 * A not-authenticated event instead hides the tabs and shows a card whose arrow points at the
 * activity's connect action. Updated trial info and OK results from launched screens all lead back
 * to another refresh.
 */
package com.elsadex.cadence.fragment.tracking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseErrorFragment
import app.extensions.inflate
import app.extensions.launchActivity
import app.extensions.showErrorSnackbar
import app.extensions.showOneButtonAlertDialog
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.ReportActivity
import com.elsadex.cadence.activity.SettingsActivity
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.response.userinfo.trialDay
import com.elsadex.cadence.view.CadenceBottomSheetDialog
import com.elsadex.cadence.view.TextInputView
import com.elsadex.cadence.view.TooltipArrowDrawable
import com.elsadex.cadence.viewmodel.PdfType
import com.elsadex.cadence.viewmodel.TrackingViewModel
import com.elsadex.cadence.viewmodel.TrialViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.elsadex.shortcuts.referenceCard.model.PatientSettings
import com.google.firebase.messaging.FirebaseMessaging
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class TrialTrackingFragment : BaseErrorFragment() {

  private val trialViewModel: TrialViewModel by viewModel()
  /**
   * Koin's sharedViewModel scopes this instance to the host activity, so other screens of that
   * activity see the same tracking state; trialViewModel is scoped to this fragment alone.
   */
  private val trackingViewModel: TrackingViewModel by sharedViewModel()
  /**
   * Null until the first patient data arrives; it is kept so setupTabsFor can detach the previous
   * mediator before building a new one.
   */
  private var tabLayoutMediator: TabLayoutMediator? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return container?.inflate(R.layout.fragment_trial_tracking)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    requireView().findViewById<View>(R.id.image_settings).setOnClickListener {
      // Request code 103 is matched in onActivityResult, so returning OK from settings reloads the
      // tracking data.
      launchActivity(
          Intent(context, SettingsActivity::class.java), 103)
    }

    // The banner's open state is passed on inverted: an open banner gives setInputHidden(false), a
    // closed one gives setInputHidden(true).
    requireView().findViewById<TextInputView>(R.id.no_web_access_banner).visibilityListener = { open ->
      trackingViewModel.setInputHidden(!open)
    }
        
    requireView().findViewById<ViewPager2>(R.id.vpTracking).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        // Page 0 is the card view; any other page is reported as the stream view, once per page
        // selection.
        if (position == 0) {
          eventTracker.trackEvent("Journey Card View")
        } else {
          eventTracker.trackEvent("Journey Stream View")
        }
      }
    })

    //
    // Errors
    //

    trackingViewModel.errorEvent.observe(viewLifecycleOwner, Observer { error ->
      if (error != null) {
        // The snackbar's action retries by refreshing the tracking data.
        showErrorSnackbar(error) {
          trackingViewModel.refresh()
        }
      }
    })

    //
    // User Info
    //

    trackingViewModel.patientDataEvent.observe(viewLifecycleOwner, PatientInfoObserver())

    //
    // Observe when the user is not authenticated
    //

    trackingViewModel.notAuthenticatedEvent.observe(viewLifecycleOwner, Observer { unit ->
      if (unit != null) {
        eventTracker.trackEvent("Journey Not Authenticated")

        requireView().findViewById<TabLayout>(R.id.tabLayoutTrack).visibility = View.GONE
        requireView().findViewById<View>(R.id.vwTabSeparator).visibility = View.GONE

        // The connect action lives in the activity's layout, so it may be absent; without it the
        // tooltip line keeps its default background.
        val activity = activity
        if (activity != null) {
          val connectView = activity.findViewById<View>(R.id.action_connect)
          if (connectView != null) {
            val notAuthenticatedLine = requireView().findViewById<View>(R.id.imgTrackingNotAuthenticatedLine)
            val notAuthenticatedCard = requireView().findViewById<View>(R.id.cardTrackingNotAuthenticated)
            notAuthenticatedLine.background = TooltipArrowDrawable(resources, notAuthenticatedCard, connectView)
          }
        }
        // The card is shown whether or not the arrow could be drawn.
        requireView().findViewById<View>(R.id.cardTrackingNotAuthenticated).visibility = View.VISIBLE
        // hide report icon
        requireView().findViewById<ImageView>(R.id.imgSaveReport).visibility = View.GONE
      }
    })

    //
    // Switch to the overview page
    //

    trackingViewModel.showOverviewEvent.observe(viewLifecycleOwner, Observer { unit ->
      if (unit != null) {
        // Page 1 is the overview, matching the adapter and tab order.
        requireView().findViewById<ViewPager2>(R.id.vpTracking).setCurrentItem(1, true)
      }
    })

    //
    // Got a tracking entry
    //

    trackingViewModel.trackingEntryEvent.observe(viewLifecycleOwner, Observer { trackingEntry ->
      if (trackingEntry != null) {
        // Any new entry switches back to page 0, the day-by-day list.
        requireView().findViewById<ViewPager2>(R.id.vpTracking).setCurrentItem(0, true)
      }
    })

    //
    // Updated patient info from the trial
    //

    trialViewModel.patientInfo.observe(viewLifecycleOwner, Observer { info ->
      if (info != null) {
        // The info is stored before the refresh so the two stay in step.
        sharedPrefs.savePatientInfo(info)
        trackingViewModel.refresh()
      }
    })

    trialViewModel.endTrialResponse.observe(viewLifecycleOwner, Observer { date ->
      if (date != null) {
        // Any non-null response marks the trial as extended; the date value itself is not used.
        sharedPrefs.setTrialExtended(true)
      }
    })

    //
    // Refresh
    //

    trackingViewModel.refresh()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only OK results for 102 or 103 refresh; cancelled results and other codes are ignored.
    if (resultCode == Activity.RESULT_OK && (requestCode == 102 || requestCode == 103)) {
      trackingViewModel.refresh()
    }
  }

  private fun setupTabsFor(patientInfo: PatientInfo) {
    val startWithTab: Int
    // Example: a user on page 1 whose new data does not call for the overview stays on page 1,
    // because the current item is read before the adapter is replaced.
    if (trackingViewModel.shouldShowOverview(patientInfo)) {
      startWithTab = 1
    } else {
      val viewPager2 = requireView().findViewById<ViewPager2>(R.id.vpTracking)
      startWithTab = viewPager2.currentItem
    }

    val viewPager2 = requireView().findViewById<ViewPager2>(R.id.vpTracking)
    // A new adapter builds both pages afresh with the new patient info.
    viewPager2.adapter = TrackingPagerAdapter(patientInfo)

    // The mediator is attached after the adapter is set, the earlier one detached. Tab titles
    // follow the adapter's order: 0 is day-by-day and 1 is overview.
    tabLayoutMediator?.detach()
    tabLayoutMediator = TabLayoutMediator(
        requireView().findViewById(R.id.tabLayoutTrack),
        requireView().findViewById<ViewPager2>(R.id.vpTracking)
    ) { tab, position ->
      tab.text = when(position) {
        0 -> getString(R.string.lbl_day_by_day)
        1 -> getString(R.string.lbl_overview)
        else -> error ("There should be only 2 tabs")
      }
    }.apply { attach() }

    // Applied without animation after the mediator is attached, so the tabs and pager end on the
    // same page.
    viewPager2.setCurrentItem(startWithTab, false)
  }

  private fun showReportDialog(patientInfo: PatientInfo, patientSettings: PatientSettings) {
    val activity = requireActivity()
    val dayNumber = patientInfo.trialDay
    // Day 0 or earlier, such as before the trial starts, has nothing to report, so only an
    // explanation dialog is shown.
    if (dayNumber <= 0) {
      showOneButtonAlertDialog(R.string.lbl_nothing_to_report, R.string.msg_report_day_zero_explanation)
    } else if (!patientSettings.featureWearableEnabled) {
      ReportActivity.start(activity, PdfType.TRIAL_PDF)
    } else {
      CadenceBottomSheetDialog(activity, false)
          .showWithLayout(R.layout.dialog_download_reports) { dialog ->
            findViewById<TextView>(R.id.diary_entry_text).setOnClickListener {
              ReportActivity.start(activity, PdfType.TRIAL_PDF)
              dialog.dismiss()
            }
            findViewById<TextView>(R.id.health_data_text).setOnClickListener {
              ReportActivity.start(activity, PdfType.HEALTH_DATA_PDF)
              dialog.dismiss()
            }
          }
    }
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // Passes the hint on to child fragments, which include the pager's pages, so they track this
    // fragment's visibility.
    for (fragment in childFragmentManager.fragments) {
      fragment.userVisibleHint = isVisibleToUser
    }
  }

  //
  // Pager
  //

  inner class TrackingPagerAdapter(private val patientInfo: PatientInfo) : FragmentStateAdapter(this@TrialTrackingFragment) {
    /**
     * Fixed at two pages, matching the two titles the mediator assigns.
     */
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment {
      return when(position) {
        0 -> TrackingEntriesFragment.newInstance(patientInfo)
        1 -> TrackingSummaryFragment.newInstance(patientInfo)
        else -> error ("There should be only 2 tabs")
      }
    }
  }

  //
  // Observe user, set report listener
  //

  inner class PatientInfoObserver: Observer<Pair<PatientInfo, PatientSettings>> {
    override fun onChanged(pair: Pair<PatientInfo, PatientSettings>?) {

      // A null emission changes nothing on screen.
      if (pair == null) {
        return
      }

      val patientInfo = pair.first
      val patientSettings = pair.second

      //
      // Pass the user id to Firebase Messaging
      //

      FirebaseMessaging.getInstance().subscribeToTopic(patientInfo.userId)

      //
      // Set Event Tracker User Authenticated
      //

      eventTracker.identifyUser(patientInfo)

      //
      // Visibility
      //

      requireView().findViewById<TabLayout>(R.id.tabLayoutTrack).visibility = View.VISIBLE
      requireView().findViewById<View>(R.id.vwTabSeparator).visibility = View.VISIBLE
      // Undoes the changes the not-authenticated observer makes: tabs back, card hidden, pager
      // shown.
      requireView().findViewById<View>(R.id.cardTrackingNotAuthenticated).visibility = View.GONE
      requireView().findViewById<ViewPager2>(R.id.vpTracking).visibility = View.VISIBLE

      // ensure report icon is visible
      val reportIcon = requireView().findViewById<ImageView>(R.id.imgSaveReport)
      reportIcon.visibility = View.VISIBLE
      // The listener is replaced on each emission, so the dialog always uses the latest info and
      // settings.
      reportIcon.setOnClickListener {
        showReportDialog(patientInfo, patientSettings)
      }

      // Runs on every emission, so new patient data always rebuilds both pages.
      setupTabsFor(patientInfo)
    }
  }

  companion object {
    fun create(): TrialTrackingFragment {
      return TrialTrackingFragment()
    }
  }
}
