/*
 * Binds a read-only tracking entry card by filling the shared entry layout, then clipping the
 * daytime and morning notes so that tapping either one shows the full entry.
 */
package app.tracking.entries

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.getDayLabel
import com.elsadex.cadence.util.setupEntryView
import com.elsadex.cadence.util.showFullInfo
import com.elsadex.cadence.view.ClippableTextView

class TrackingEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

	fun bind(patientInfo: PatientInfo, entry: TrackingEntry) {
		val context = itemView.context
		// The label is computed once and reused by both tap handlers.
		val label = entry.getDayLabel(context, patientInfo)
		itemView.setupEntryView(label, entry)

		// Clip visible note text; tapping it shows the full entry
		itemView.findViewById<ClippableTextView>(ViewIds.tvTrackingEntryNote).takeIf { it.isVisible }?.setClippedText(entry.note) {
			itemView.showFullInfo(label, entry)
		}

		// The morning note follows the same rule and opens the same full view.
		itemView.findViewById<ClippableTextView>(ViewIds.tvSleepEntryNote).takeIf { it.isVisible }?.setClippedText(entry.morningNote) {
			itemView.showFullInfo(label, entry)
		}
	}
}
