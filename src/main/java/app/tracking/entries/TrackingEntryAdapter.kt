/*
 * Shows each tracking entry as either an editable input card or a read-only entry card, chosen per
 * row by the entry's isInput flag. Assigning entries redraws every row, while updateEntry patches
 * one existing row in place, matched by timestamp. Input cards get the shared prefs, event tracker
 * and onEntryInputFinished callback; read-only cards only need the patient info.
 */
package app.tracking.entries

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.inflate
import com.elsadex.cadence.R
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.setIdsAndTimeStamps
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.util.SharedPrefs

class TrackingEntryAdapter(
    private val sharedPrefs: SharedPrefs,
    private val eventTracker: EventTracker,
    private val patientInfo: PatientInfo,
    private val onEntryInputFinished: (TrackingEntry, () -> Unit) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only a new assignment triggers a redraw; changing objects inside the current list does not
     * notify the view.
     */
    var entries: List<TrackingEntry> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

	fun updateEntry(entry: TrackingEntry) {
		// Rows are matched by timestamp, not id, so the first entry with an equal timestamp is
		// updated and an unknown entry is ignored.
		val index = entries.indexOfFirst { it.timestamp == entry.timestamp }
		if (index != -1) {
			// The existing object is updated in place rather than replaced, and redrawing the row
			// can switch it between input and read-only layouts.
			entries[index].setIdsAndTimeStamps(entry)
			entries[index].isInput = entry.isInput
			notifyItemChanged(index)
		}
	}

	override fun getItemCount(): Int = entries.size

	override fun getItemViewType(position: Int): Int =
        if (entries[position].isInput)
            TYPE_INPUT
        else
            TYPE_ENTRY

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            TYPE_INPUT -> TrackingInputHolder(sharedPrefs, eventTracker, parent.inflate(R.layout.list_item_tracking_entry_input_card))
            TYPE_ENTRY -> TrackingEntryViewHolder(parent.inflate(R.layout.list_item_tracking_entry_card))
            else -> throw IllegalStateException("View type is not supported")
        }

	/**
	 * Any other holder type is left unbound.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is TrackingInputHolder -> holder.bind(patientInfo, entries[position], onEntryInputFinished)
        is TrackingEntryViewHolder -> holder.bind(patientInfo, entries[position])
        else -> Unit
    }

	private companion object {
        const val TYPE_INPUT = 0
        const val TYPE_ENTRY = 1
    }
}
