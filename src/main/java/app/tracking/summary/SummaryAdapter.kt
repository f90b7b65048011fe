/*
 * Shows a mixed summary list in which each TrackingSummary subtype has its own layout and holder.
 * getItemViewType maps the subtype to a constant, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder casts the item back to that subtype. Goal, day, assessment and
 * therapy-upload holders receive the callback. Assigning summaries redraws everything, while
 * updateEntry swaps the entry in a single day row.
 */
package app.tracking.summary

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.inflate
import com.elsadex.cadence.R
import com.elsadex.cadence.model.tracking.SummaryAssessment
import com.elsadex.cadence.model.tracking.SummaryEntry
import com.elsadex.cadence.model.tracking.SummaryGoal
import com.elsadex.cadence.model.tracking.SummaryTherapyUpload
import com.elsadex.cadence.model.tracking.SummaryTrialEnd
import com.elsadex.cadence.model.tracking.SummaryTrialProgress
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.TrackingSummary

class SummaryAdapter(
    private val callback: SummaryCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Implemented by the host screen, which receives comment, refresh and entry changes from the
	 * row holders.
	 */
	interface SummaryCallback {
        fun onAddComment(comment: String?)
        fun onEditComment(comment: String?)
        fun onRefresh()
        fun onEntryChanged(entry: TrackingEntry)
    }

	var summaries: List<TrackingSummary> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

	fun updateEntry(entry: TrackingEntry) {
		// Only SummaryEntry rows can match; other rows give null and never equal the entry's
		// timestamp.
		val index = summaries.indexOfFirst { (it as? SummaryEntry)?.entry?.timestamp == entry.timestamp }
		if (index != -1) {
			(summaries[index] as? SummaryEntry)?.entry = entry
			notifyItemChanged(index)
		}
	}

	override fun getItemCount(): Int = summaries.size

	/**
	 * This when has no else branch, so every subtype of TrackingSummary is mapped here, and the
	 * code will not compile if a new subtype is left out.
	 */
	override fun getItemViewType(position: Int) = when (summaries[position]) {
        is SummaryGoal -> TYPE_GOAL
        is SummaryTrialProgress -> TYPE_TRIAL
        is SummaryEntry -> TYPE_ENTRY
        is SummaryTrialEnd -> TYPE_END
        is SummaryAssessment -> TYPE_ASSESSMENT
		is SummaryTherapyUpload -> TYPE_THERAPY_UPLOAD
	}

	/**
	 * The else branch covers TYPE_ASSESSMENT and any other value.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        TYPE_GOAL -> GoalViewHolder(parent.inflate(R.layout.list_item_tracking_summary_goal))
        TYPE_TRIAL -> TrialProgressViewHolder(parent.inflate(R.layout.list_item_tracking_summary_trial_progress))
        TYPE_ENTRY -> TrackingSummaryDayViewHolder(parent.inflate(R.layout.list_item_tracking_summary_entry))
        // This holder has no bind call, so the trial-end row shows only its inflated layout.
        TYPE_END -> PlaceholderViewHolder(parent.inflate(R.layout.list_item_tracking_summary_trial_end))
		TYPE_THERAPY_UPLOAD -> TherapyUploadViewHolder(parent.inflate(R.layout.list_item_tracking_summary_therapy_upload))
        else -> AssessmentViewHolder(parent.inflate(R.layout.list_item_tracking_summary_assessment))
    }

	/**
	 * The casts depend on the view-type mapping above; if a holder were paired with the wrong item
	 * type, a ClassCastException would be thrown.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = summaries[position]
        when (holder) {
            is GoalViewHolder -> holder.bind(item as SummaryGoal, callback)
            is TrialProgressViewHolder -> holder.bind(item as SummaryTrialProgress)
            is TrackingSummaryDayViewHolder -> holder.bind(item as SummaryEntry, callback)
            is AssessmentViewHolder -> holder.bind(item as SummaryAssessment, callback)
            is TherapyUploadViewHolder -> holder.bind(item as SummaryTherapyUpload, callback)
            else -> Unit
        }
	}

	/**
	 * These values serve only as view-type keys inside this adapter and must stay distinct.
	 */
	private companion object {
        const val TYPE_GOAL = 0
        const val TYPE_TRIAL = 1
        const val TYPE_ENTRY = 2
        const val TYPE_END = 3
        const val TYPE_ASSESSMENT = 4
		const val TYPE_THERAPY_UPLOAD = 5
    }
}
