/*
 * Renders one day cell of the tracking summary grid from a SummaryEntry: a styled day number, then
 * either the day's sleep, pain, activity and note icons or a disabled future-day look when there
 * is no entry. Each symptom has two views, a level image with a colored background and a tinted
 * empty placeholder, and each bind helper leaves one of the pair visible. RecyclerView reuses
 * holders, so every path resets the views it changes. That way a cell that showed today or a past
 * day can be rebound as a future day and back.
 */
package app.tracking.summary

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.tracking.summary.SummaryAdapter.SummaryCallback
import app.ui.util.getColorCompat
import app.extensions.isSameDayAsToday
import app.extensions.setBackgroundTint
import com.elsadex.cadence.R
import com.elsadex.cadence.model.tracking.SummaryEntry
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.view.TintableImageView

class TrackingSummaryDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(summary: SummaryEntry, callback: SummaryCallback) {
        // bind date cell
        val day = itemView.context.getString(R.string.lbl_day_number_styled, summary.day)
        val tvDay = itemView.findViewById<TextView>(R.id.tvTrackingSummaryDay)
        tvDay.text = Html.fromHtml(day)

        val entry = summary.entry
        // A non-null entry gets the full set of icons and a click handler. Setting the listener
        // also makes the cell clickable again after styleFutureDay turned clicking off on a reused
        // holder.
        if (entry != null) {
            // bind summary day entry cell
            styleCurrentDay(entry.timestamp.isSameDayAsToday())
            bindSleepIcon(entry.sleepLevel)
            bindPainIcon(entry.painLevel)
            bindActivityIcon(entry.activityLevel)
            bindNoteIcon(entry)
            // The whole cell is the tap target, and the callback gets the entry captured at this
            // bind.
            itemView.setOnClickListener { callback.onEntryChanged(entry) }
        } else {
            // placeholder for disabled day (in the future)
            styleFutureDay()
        }
    }

    /**
     * Both branches set the same three views, so a reused cell that was today loses its highlight
     * when it is rebound to a past day.
     */
    private fun styleCurrentDay(isCurrentDay: Boolean) {
        if (isCurrentDay) {
            itemView.findViewById<TextView>(R.id.tvTrackingSummaryDay).setTextColor(itemView.context.getColorCompat(R.color.tracking_summary_current_day_text_color))
            itemView.findViewById<ConstraintLayout>(R.id.clTrackingSummaryDay).setBackgroundColor(itemView.context.getColorCompat(R.color.tracking_summary_current_day_background))
            itemView.findViewById<ImageView>(R.id.imgTrackingSummaryTodayIndicator).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tvTrackingSummaryDay).setTextColor(itemView.context.getColorCompat(R.color.tracking_summary_past_day_text_color))
            itemView.findViewById<ConstraintLayout>(R.id.clTrackingSummaryDay).setBackgroundColor(itemView.context.getColorCompat(R.color.transparent))
            itemView.findViewById<ImageView>(R.id.imgTrackingSummaryTodayIndicator).visibility = View.GONE
        }
    }

    /**
     * Disables the cell and swaps each level icon and the note icon for its empty placeholder with
     * the tint cleared, since a future day has no data to show.
     */
    private fun styleFutureDay() {
        itemView.findViewById<TextView>(R.id.tvTrackingSummaryDay).setTextColor(itemView.context.getColorCompat(R.color.tracking_summary_future_day_text_color))
        itemView.findViewById<ConstraintLayout>(R.id.clTrackingSummaryDay).setBackgroundColor(itemView.context.getColorCompat(R.color.transparent))
        itemView.findViewById<ImageView>(R.id.imgTrackingSummaryTodayIndicator).visibility = View.GONE
        itemView.isClickable = false

        // hide symptom icons
        itemView.findViewById<ImageView>(R.id.imgTrackingSummarySleep).visibility =View.GONE
        itemView.findViewById<ImageView>(R.id.imgTrackingSummaryPain).visibility =View.GONE
        itemView.findViewById<ImageView>(R.id.imgTrackingSummaryActivity).visibility =View.GONE
        itemView.findViewById<ImageView>(R.id.imgTrackingSummaryNote).visibility =View.GONE

        // show empty symptom icons
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoSleep).visibility = View.VISIBLE
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoPain).visibility = View.VISIBLE
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoActivity).visibility = View.VISIBLE
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoNote).visibility = View.VISIBLE

        // reset tints
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoSleep).setTint(null)
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoPain).setTint(null)
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoActivity).setTint(null)
        itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoNote).setTint(null)
    }

    /**
     * Shows the level image first and returns early for each matched quality. The lines after the
     * when run only for a null level or an unmatched value, and they switch to the tinted empty
     * placeholder. For example, WORSE shows ic_sleep_worse on a tracking_lvl_3 background.
     */
    private fun bindSleepIcon(level: UserActivity.SleepQuality?) {
        val ivLevel = itemView.findViewById<ImageView>(R.id.imgTrackingSummarySleep)
        ivLevel.visibility = View.VISIBLE
        val ivNoLevel = itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoSleep)
        ivNoLevel.visibility = View.GONE
        if (level != null) {
            when (level) {
                UserActivity.SleepQuality.BETTER -> {
                    ivLevel.setImageResource(R.drawable.ic_sleep_better)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_1))
                    return
                }
                UserActivity.SleepQuality.SAME -> {
                    ivLevel.setImageResource(R.drawable.ic_sleep_same)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_2))
                    return
                }
                UserActivity.SleepQuality.WORSE -> {
                    ivLevel.setImageResource(R.drawable.ic_sleep_worse)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_3))
                    return
                }
                else -> {}
            }
        }
        ivLevel.visibility = View.GONE
        ivNoLevel.visibility = View.VISIBLE
        // The tint is set on every fallback, which replaces any null tint left by styleFutureDay
        // on a reused holder.
        ivNoLevel.setTint(itemView.context.getColorCompat(R.color.tracking_summary_icon_tint))
    }

    /**
     * Follows the same show-then-fall-back pattern as bindSleepIcon, with pain LESS on
     * tracking_lvl_1 and MORE on tracking_lvl_3.
     */
    private fun bindPainIcon(level: UserActivity.Level?) {
        val ivLevel = itemView.findViewById<ImageView>(R.id.imgTrackingSummaryPain)
        ivLevel.visibility = View.VISIBLE
        val ivNoLevel = itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoPain)
        ivNoLevel.visibility = View.GONE
        if (level != null) {
            when (level) {
                UserActivity.Level.LESS -> {
                    // lowest level
                    ivLevel.setImageResource(R.drawable.ic_pain_less)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_1))
                    return
                }
                UserActivity.Level.SAME -> {
                    // mid level
                    ivLevel.setImageResource(R.drawable.ic_pain_same)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_2))
                    return
                }
                UserActivity.Level.MORE -> {
                    // highest level
                    ivLevel.setImageResource(R.drawable.ic_pain_more)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_3))
                    return
                }
                else -> {}
            }
        }
        ivLevel.visibility = View.GONE
        ivNoLevel.visibility = View.VISIBLE
        ivNoLevel.setTint(itemView.context.getColorCompat(R.color.tracking_summary_icon_tint))
    }

    /**
     * Same pattern as bindPainIcon but with the color scale reversed: activity MORE gets
     * tracking_lvl_1 and LESS gets tracking_lvl_3, so more activity shares the color of less pain.
     */
    private fun bindActivityIcon(level: UserActivity.Level?) {
        val ivLevel = itemView.findViewById<ImageView>(R.id.imgTrackingSummaryActivity)
        ivLevel.visibility = View.VISIBLE
        val ivNoLevel = itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoActivity)
        ivNoLevel.visibility = View.GONE
        if (level != null) {
            when (level) {
                UserActivity.Level.LESS -> {
                    // lowest level
                    ivLevel.setImageResource(R.drawable.ic_activity_less)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_3))
                    return
                }
                UserActivity.Level.SAME -> {
                    // mid level
                    ivLevel.setImageResource(R.drawable.ic_activity_same)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_2))
                    return
                }
                UserActivity.Level.MORE -> {
                    // highest level
                    ivLevel.setImageResource(R.drawable.ic_activity_more)
                    ivLevel.setBackgroundTint(itemView.context.getColorCompat(R.color.tracking_lvl_1))
                    return
                }
                else -> {}
            }
        }
        ivLevel.visibility = View.GONE
        ivNoLevel.visibility = View.VISIBLE
        ivNoLevel.setTint(itemView.context.getColorCompat(R.color.tracking_summary_icon_tint))
    }

    /**
     * Unlike the level helpers, this sets both note views from one flag, so one of them is visible
     * after each call.
     */
    private fun bindNoteIcon(entry: TrackingEntry) {
        // Either note counts: with note null and morningNote non-empty, hasNote is true and the
        // note icon shows.
        val hasNote = !entry.note.isNullOrEmpty() || !entry.morningNote.isNullOrEmpty()
        itemView.findViewById<ImageView>(R.id.imgTrackingSummaryNote).visibility = if (hasNote) View.VISIBLE else View.GONE

        val ivNoNote = itemView.findViewById<TintableImageView>(R.id.imgTrackingSummaryNoNote)
        ivNoNote.visibility = if (hasNote) View.GONE else View.VISIBLE
        // The tint is applied whether or not the placeholder shows, which replaces the null tint
        // styleFutureDay may have left on a reused holder.
        ivNoNote.setTint(itemView.context.getColorCompat(R.color.tracking_summary_icon_tint))
    }
}
