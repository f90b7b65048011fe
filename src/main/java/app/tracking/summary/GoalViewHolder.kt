/*
 * Fills one goal row of the summary list from a SummaryGoal. It sets the date line and shows
 * either the goal container or the not-set text. It also sets the button's label, enabled state
 * and click handler, and the clipped goal text that can open NoteDialogs.showNote. Every view is
 * set on each bind, so a recycled row keeps nothing from the goal it showed before.
 */
package app.tracking.summary

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.extensions.formatDate
import app.tracking.summary.SummaryAdapter.SummaryCallback
import com.elsadex.cadence.R
import com.elsadex.cadence.model.tracking.SummaryGoal
import com.elsadex.cadence.view.ClippableTextView

class GoalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(goal: SummaryGoal, callback: SummaryCallback) {
        // goal info
        val hasGoal = !goal.goal.isNullOrEmpty()
        itemView.findViewById<TextView>(R.id.tvSummaryGoalDate).text = goal.timestamp.formatDate("MMMM dd, yyyy")
        itemView.findViewById<ConstraintLayout>(R.id.clSummaryGoalContainer).visibility = if (hasGoal) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.tvSummaryGoalNotSet).visibility = if (hasGoal) View.GONE else View.VISIBLE

        // button to add/edit goal
        val btnSetGoal = itemView.findViewById<Button>(R.id.btnSummaryGoal)
        btnSetGoal.setText(if (hasGoal) R.string.lbl_edit_goal else R.string.lbl_set_goal)
        // The listener passes the goal text as it is at this bind, which is null or empty when no
        // goal is set.
        btnSetGoal.setOnClickListener { callback.onAddComment(goal.goal) }
        btnSetGoal.isEnabled = goal.isEditable

        // text view for goal note
        itemView.findViewById<ClippableTextView>(R.id.tvSummaryGoal).setClippedText(goal.goal) { // tap to open the note fullscreen
            NoteDialogs.showNote(itemView, R.string.lbl_your_goal, goal.timestamp.formatDate("MMMM dd, yyyy"), goal.goal)
        }
    }
}
