/*
 * Shows the trial period as one start-to-end date range, with the year written only on the end
 * date.
 */
package app.tracking.summary

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.formatDate
import com.elsadex.cadence.R
import com.elsadex.cadence.model.tracking.SummaryTrialProgress

class TrialProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Lint's warning about building display text by concatenation is suppressed for the literal
     * dash separator below.
     */
    @SuppressLint("SetTextI18n")
    fun bind(progress: SummaryTrialProgress) {
        val startStr = progress.start.formatDate("MMMM dd")
        val endStr = progress.end.formatDate("MMMM dd, yyyy")
        itemView.findViewById<TextView>(R.id.tvSummaryTrialProgress).text = "$startStr - $endStr"
    }
}
