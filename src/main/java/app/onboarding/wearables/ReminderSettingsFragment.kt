/*
 * Fills the settings layout's two check-in reminder rows from the stored reminder times and opens
 * the matching picker on a tap; sharedPrefs and the pickers come from SettingsFragment.
 */
package app.onboarding.wearables

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.extensions.formatDate
import com.elsadex.cadence.R
import com.elsadex.cadence.util.eveningReminderTime
import com.elsadex.cadence.util.morningReminderTime

/**
 * The settings screen that SettingsActivity shows: SettingsFragment in its layout, each check-in
 * reminder row showing its time and opening its picker.
 */
class ReminderSettingsFragment : SettingsFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvMorningCheckinReminderTime).apply {
            text = reminderText(sharedPrefs.morningReminderTime)
            // The stored time is read again on each tap, so the picker opens at the current value
            // rather than the one shown when the view was built.
            setOnClickListener { showMorningReminderPicker(sharedPrefs.morningReminderTime) }
        }
        view.findViewById<TextView>(R.id.tvEveningCheckinReminderTime).apply {
            text = reminderText(sharedPrefs.eveningReminderTime)
            setOnClickListener { showEveningReminderPicker(sharedPrefs.eveningReminderTime) }
        }
    }

    /**
     * Any time of 0 or below shows lbl_not_set instead of a formatted time.
     */
    private fun reminderText(time: Long) = if (time > 0) time.formatDate("h:mma") else getString(R.string.lbl_not_set)
}
