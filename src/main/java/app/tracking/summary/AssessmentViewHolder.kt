/*
 * Binds one assessment row in the summary list. Whether the assessment text is present sets the
 * background colour, shows either the comment block or the not-set label, and switches the button
 * between add and edit wording. The button passes the current text to the callback, and tapping
 * the clipped comment opens a note dialog headed with the formatted date.
 */
package app.tracking.summary

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R.id as ViewIds
import app.extensions.formatDate
import app.ui.util.getColorCompat
import com.elsadex.cadence.R
import com.elsadex.cadence.model.tracking.SummaryAssessment
import com.elsadex.cadence.view.ClippableTextView

class AssessmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

	fun bind(assessment: SummaryAssessment, callback: SummaryAdapter.SummaryCallback) {
		// Null and empty text both count as having no comment.
		val hasComment = !assessment.assessment.isNullOrEmpty()

		with(itemView) {
			setBackgroundColor(
				context.getColorCompat(
					if (hasComment) R.color.color_surface else R.color.tracking_summary_current_day_background
				)
			)

			findViewById<TextView>(ViewIds.tvSummaryAssessmentDate).text = assessment.timestamp.formatDate("MMMM dd, yyyy")

			findViewById<ConstraintLayout>(ViewIds.clSummaryAssessmentContainer).isVisible = hasComment

			// This stays the inverse of the container's visibility, so exactly one of the two is
			// shown.
			findViewById<TextView>(ViewIds.tvSummaryAssessmentNotSet).isGone = hasComment
			val editComment = findViewById<Button>(ViewIds.btnSummaryAssessmentComment)
			editComment.setText(
				if (hasComment) R.string.lbl_edit_comment else R.string.lbl_add_comment
			)
			// Both the add and edit wordings call onEditComment, passing null or empty text when
			// there is no comment yet.
			editComment.setOnClickListener {
				callback.onEditComment(assessment.assessment)
			}

			// The text is set even when it is empty, but the container is hidden in that case.
			findViewById<ClippableTextView>(ViewIds.tvSummaryAssessmentComment).setClippedText(assessment.assessment) {
				NoteDialogs.showNote(
					this, R.string.tracking_end_of_trial_comment,
					assessment.timestamp.formatDate("MMMM dd, yyyy"), assessment.assessment
				)
			}
		}
	}

}
