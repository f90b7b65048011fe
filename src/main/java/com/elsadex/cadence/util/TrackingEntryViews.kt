/*
 * Binds a TrackingEntry to a day row: the day and date labels, note visibility, and sleep, pain
 * and activity tiles whose tint, icon and text colour follow the recorded level. Each tile binder
 * sets its label first. For a known level it then styles the tile through applyLevelStyle with one
 * of three colours and icons; for null or any other level it clears the tint, shows ic_none and
 * uses white_two text. showFullInfo reuses setupEntryView inside a full-screen bottom sheet and is
 * the only function here that fills in the note texts.
 */
package com.elsadex.cadence.util

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import app.ui.util.getColorCompat
import app.extensions.isSameDayAsToday
import app.extensions.setBackgroundTint
import com.elsadex.cadence.R
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.model.tracking.getDateLabel
import com.elsadex.cadence.model.tracking.missingActivityData
import com.elsadex.cadence.view.CadenceBottomSheetDialog

/**
 * Every visibility is set in both directions rather than only hidden, so binding the same view
 * again for another entry does not leave an earlier GONE in place.
 */
fun View.setupEntryView(dayLabel: String, entry: TrackingEntry) {
    val dayText = findViewById<TextView>(R.id.tvTrackingEntryDay)
    val dateText = findViewById<TextView>(R.id.tvTrackingEntryDate)
    val noteText = findViewById<TextView>(R.id.tvTrackingEntryNote)
    val sleepNoteText = findViewById<TextView>(R.id.tvSleepEntryNote)
    val sleepLayout = findViewById<ViewGroup>(R.id.llTrackingEntrySleep)
    val painLayout = findViewById<ViewGroup>(R.id.llTrackingEntryPain)
    val activityLayout = findViewById<ViewGroup>(R.id.llTrackingEntryActivity)

    dayText.text = dayLabel
    dateText.text = entry.getDateLabel()

    // Only visibility is decided here; the note text itself is written only by showFullInfo.
    if (entry.note.isNullOrBlank()) {
        noteText.visibility = View.GONE
    } else {
        noteText.visibility = View.VISIBLE
    }

    if (entry.morningNote.isNullOrBlank()) {
        sleepNoteText.visibility = View.GONE
    } else {
        sleepNoteText.visibility = View.VISIBLE
    }

    // Pain and activity are hidden only for today's entry while its activity data is missing; any
    // other entry shows both tiles, which fall back to the ic_none style when a level is null.
    if (entry.timestamp.isSameDayAsToday() && entry.missingActivityData()) {
        painLayout.visibility = View.GONE
        activityLayout.visibility = View.GONE
    } else {
        painLayout.visibility = View.VISIBLE
        activityLayout.visibility = View.VISIBLE
    }

    // The tiles are bound even when hidden; binding touches tint, icon and text only, never
    // visibility.
    bindSleepQuality(sleepLayout, entry.sleepLevel)
    bindPainLevel(painLayout, entry.painLevel)
    bindActivityLevel(activityLayout, entry.activityLevel)
}

/**
 * The label is set before the when, so each branch only has to change colours and the icon.
 */
private fun bindSleepQuality(layout: ViewGroup, level: UserActivity.SleepQuality?) {
    val img = layout.findViewById<ImageView>(R.id.imgTrackingEntrySleep)
    val text = layout.findViewById<TextView>(R.id.tvTrackingEntrySleep)

    text.setText(R.string.lbl_sleep)
    when (level) {
        // Sleep and pain use tracking_lvl_1 for the best outcome (BETTER, LESS) and tracking_lvl_3
        // for the worst.
        UserActivity.SleepQuality.BETTER -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_1,
            R.drawable.ic_sleep_better
        )
        UserActivity.SleepQuality.SAME -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_2,
            R.drawable.ic_sleep_same
        )
        UserActivity.SleepQuality.WORSE -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_3,
            R.drawable.ic_sleep_worse
        )
        else -> {
            // Passing null removes any tint left from an earlier binding, and white_two text sets
            // the tile apart from recorded ones, which use white.
            layout.setBackgroundTint(null)

            img.background = AppCompatResources.getDrawable(layout.context, R.drawable.ic_none)

            text.setTextColor(layout.context.getColorCompat(R.color.white_two))
        }
    }
}

/**
 * Takes the same Level type as activity but maps it to pain icons, using the same colour order as
 * sleep.
 */
private fun bindPainLevel(layout: ViewGroup, level: UserActivity.Level?) {
    val img = layout.findViewById<ImageView>(R.id.imgTrackingEntryPain)
    val text = layout.findViewById<TextView>(R.id.tvTrackingEntryPain)

    text.setText(R.string.lbl_pain)
    when (level) {
        UserActivity.Level.LESS -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_1,
            R.drawable.ic_pain_less
        )
        UserActivity.Level.SAME -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_2,
            R.drawable.ic_pain_same
        )
        UserActivity.Level.MORE -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_3,
            R.drawable.ic_pain_more
        )
        else -> {
            layout.setBackgroundTint(null)

            img.background = AppCompatResources.getDrawable(layout.context, R.drawable.ic_none)

            text.setTextColor(layout.context.getColorCompat(R.color.white_two))
        }
    }
}

/**
 * Activity reverses the colour order: MORE gets tracking_lvl_1 and LESS gets tracking_lvl_3, so the
 * colour tracks how good the value is.
 */
private fun bindActivityLevel(layout: ViewGroup, level: UserActivity.Level?) {
    val img = layout.findViewById<ImageView>(R.id.imgTrackingEntryActivity)
    val text = layout.findViewById<TextView>(R.id.tvTrackingEntryActivity)

    text.setText(R.string.lbl_activity)
    when (level) {
        UserActivity.Level.LESS -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_3,
            R.drawable.ic_activity_less
        )
        UserActivity.Level.SAME -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_2,
            R.drawable.ic_activity_same
        )
        UserActivity.Level.MORE -> applyLevelStyle(
            layout, img, text,
            R.color.tracking_lvl_1,
            R.drawable.ic_activity_more
        )
        else -> {
            layout.setBackgroundTint(null)

            img.background = AppCompatResources.getDrawable(layout.context, R.drawable.ic_none)

            text.setTextColor(layout.context.getColorCompat(R.color.white_two))
        }
    }
}

/**
 * Shared styling for a recorded level: the layout's background is tinted with tintRes, the icon is
 * set as the ImageView background rather than its image source, and the label turns white.
 */
private fun applyLevelStyle(
    layout: ViewGroup,
    img: ImageView,
    text: TextView,
    tintRes: Int,
    drawableRes: Int,
) {
    layout.setBackgroundTint(layout.context.getColorCompat(tintRes))

    img.background = AppCompatResources.getDrawable(layout.context, drawableRes)

    text.setTextColor(layout.context.getColorCompat(R.color.white))
}

/**
 * Opens a CadenceBottomSheetDialog with the full-screen logs layout, runs setupEntryView again and
 * then fills in both note texts.
 */
fun View.showFullInfo(dayLabel: String, entry: TrackingEntry) {
    CadenceBottomSheetDialog(context, true).showWithLayout(
        R.layout.layout_patient_logs_fullscreen
    ) {
        val displayMetrics = resources.displayMetrics

        // Sets the minimum height to the full display height in pixels, so the content fills the
        // screen.
        minimumHeight = displayMetrics.heightPixels

        setupEntryView(dayLabel, entry)

        // The text is set after setupEntryView, which has already made each note visible only when
        // it is not blank.
        val noteText = findViewById<TextView>(R.id.tvTrackingEntryNote)
        noteText.text = entry.note
        val sleepNoteText = findViewById<TextView>(R.id.tvSleepEntryNote)
        sleepNoteText.text = entry.morningNote
    }
}
