/*
 * Drives a RecyclerView card that walks the user through one day's tracking entry in steps: sleep
 * quality, pain level, activity level, then a free-text note. bind picks the starting step from
 * the entry's day, the time of day and whether sleep was already logged, then wires the sections
 * that step can reach. The sleep, pain, activity and note containers are stacked in one layout,
 * and showOnlyInput makes exactly one of them visible. Save and skip handlers write each choice
 * straight into the shared TrackingEntry before moving on, so later steps read earlier answers
 * from the entry. The note step hands the finished entry to the caller's callback, sometimes after
 * a contact dialog.
 */
package app.tracking.entries

import android.content.Context
import android.os.SystemClock
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.annotation.SuppressLint

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.elsadex.cadence.R
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.model.tracking.getDateLabel
import com.elsadex.cadence.model.tracking.getDayLabel
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.morningReminderTime
import com.elsadex.cadence.util.showFullInfo
import com.elsadex.cadence.view.CadenceBottomSheetDialog
import com.elsadex.cadence.view.TextInputView
import com.elsadex.cadence.view.TintableImageView

import app.ui.util.getColorCompat
import app.extensions.getMidnightOffset
import app.extensions.getMinutesOfDay
import app.extensions.isInCurrentWindow
import app.extensions.isPastDeadline
import app.extensions.isYesterday
import app.extensions.isSameDayAsToday
import app.extensions.setBackgroundTint

import kotlinx.android.synthetic.main.list_item_tracking_entry_input_card.view.*
import kotlinx.android.synthetic.main.layout_chronic_pain.view.*
import kotlinx.android.synthetic.main.layout_tracking_contact.view.*

import kotlin.math.min

/**
 * ViewHolder for the input card; sharedPrefs is read only for the morning reminder time, and
 * eventTracker records the screens and choices made in the bottom sheets.
 */
class TrackingInputHolder(private val sharedPrefs: SharedPrefs,
                          private val eventTracker: EventTracker,
                          itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Uptime in ms of the last accepted note-send tap. It starts at 0 so the first tap always
     * passes the one-second check, and it lives as long as the holder, so it carries over when the
     * holder is rebound to another entry.
     */
    private var lastClickTime: Long = 0

    /**
     * Styles one option of a three-level picker. A selected option is filled with its level color
     * and shows a white icon and label. An unselected one goes back to the surface color, with the
     * icon drawn in the level color and the label in the normal tracking text color.
     */
    private fun applyLevelTint(context: Context, isSelected: Boolean, root: ViewGroup,
                               icon: TintableImageView, label: TextView, selectedColor: Int) {
        root.setBackgroundTint(context.getColorCompat(
            if (isSelected) selectedColor else R.color.color_surface))
        icon.setTint(context.getColorCompat(if (isSelected) R.color.white else selectedColor))
        label.setTextColor(context.getColorCompat(
            if (isSelected) R.color.white else R.color.tracking_text))
    }

    /**
     * Styles the read-only sleep summary row; unlike applyLevelTint there is no unselected state,
     * so the row is always filled with the level color and the label is always white.
     */
    private fun applySleepLevelStyle(context: Context, root: ViewGroup, icon: ImageView,
                                     label: TextView, @ColorRes color: Int,
                                     @DrawableRes iconId: Int) {
        root.setBackgroundTint(context.getColorCompat(color))
        icon.background = AppCompatResources.getDrawable(context, iconId)
        label.setTextColor(context.getColorCompat(R.color.white))
    }

    /**
     * Fills the summary card for an entry whose sleep was already logged: the morning note, if
     * present, is shown clipped, and tapping it opens the full entry under the given day label.
     */
    private fun bindSleepNote(dayLabel: String, entry: TrackingEntry) {
        if (entry.morningNote.isNullOrBlank()) {
            itemView.tvTrackingEntryOnlySleepNote.visibility = View.GONE
        } else {
            itemView.tvTrackingEntryOnlySleepNote.visibility = View.VISIBLE
            itemView.tvTrackingEntryOnlySleepNote.setClippedText(entry.morningNote) {
                itemView.showFullInfo(dayLabel, entry)
            }
        }
        // Each sleep quality maps to its own color and icon, using the same level colors as the
        // pickers (BETTER is level 1, WORSE is level 3).
        when (entry.sleepLevel) {
            UserActivity.SleepQuality.BETTER -> {
                applySleepLevelStyle(itemView.context, itemView.llTrackingEntryOnlySleep,
                    itemView.imgTrackingEntryOnlySleep, itemView.tvTrackingEntryOnlySleep, R.color.tracking_lvl_1,
                        R.drawable.ic_sleep_better)
            }
            UserActivity.SleepQuality.SAME -> {
                applySleepLevelStyle(itemView.context, itemView.llTrackingEntryOnlySleep,
                    itemView.imgTrackingEntryOnlySleep, itemView.tvTrackingEntryOnlySleep, R.color.tracking_lvl_2,
                    R.drawable.ic_sleep_same)
            }
            UserActivity.SleepQuality.WORSE -> {
                applySleepLevelStyle(itemView.context, itemView.llTrackingEntryOnlySleep,
                    itemView.imgTrackingEntryOnlySleep, itemView.tvTrackingEntryOnlySleep, R.color.tracking_lvl_3,
                    R.drawable.ic_sleep_worse)
            }
            else -> {
                // Any other value, such as SKIP, clears the tint and shows a neutral icon with a
                // muted label.
                itemView.llTrackingEntryOnlySleep.setBackgroundTint(null)
                itemView.imgTrackingEntryOnlySleep.background =
                    AppCompatResources.getDrawable(itemView.context, R.drawable.ic_none)
                itemView.tvTrackingEntryOnlySleep.setTextColor(itemView.context.getColorCompat(
                    R.color.white_two))
            }
        }
    }

    /**
     * Picks the greeting word used in the sleep header. The checks run in order and the first
     * match wins, so the morning check beats the evening one, and afternoon is the fallback when
     * neither matches.
     */
    @StringRes private fun getGreetingStringRes() = when {
        isInCurrentWindow() -> R.string.lbl_morning
        isPastDeadline() -> R.string.lbl_evening
        else -> R.string.lbl_afternoon
    }

    /**
     * Makes the chronic-pain phrase inside the pain header tappable. The phrase is found by a
     * case-sensitive search for the lowercased label string, so the header must contain it in
     * lowercase with at least one character after it. Otherwise start is -1 or end runs past the
     * text, and setSpan throws. For example, a 12-character label found at index 20 gives the
     * range 20 to 33, which covers the label plus one following character.
     */
    private fun createChronicPainSpan(context: Context, spanned: Spanned): Spannable {
        val label = context.getString(R.string.lbl_chronic_pain).lowercase()
        val start = spanned.indexOf(label)
        val end = start + label.length + 1
        val span = SpannableString.valueOf(spanned)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                // Tapping the phrase opens a bottom sheet explaining chronic pain and logs its
                // screen view; the sheet's OK view only dismisses it.
                CadenceBottomSheetDialog(context).showWithLayout(R.layout.layout_chronic_pain) { dialog ->
                    eventTracker.trackScreen("Journey Normal Pain")
                    tvOk.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }

            // Keeps the link color and other drawing from the default span but drops the
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return span
    }

    /**
     * The one way to move between steps: it hides all four input containers, then shows the
     * requested one, so exactly one step is visible after each call.
     */
    private fun showOnlyInput(container: View) {
        itemView.clActivityInput.visibility = View.GONE
        itemView.clNoteInput.visibility = View.GONE
        itemView.clPainInput.visibility = View.GONE
        itemView.clSleepInput.visibility = View.GONE
        container.visibility = View.VISIBLE
    }

    /**
     * Clears all three activity options and stores the given level in the entry. With the default
     * null this resets both the view and the entry; with SKIP it records an explicit skip.
     */
    private fun setActivityLevel(entry: TrackingEntry, level: UserActivity.Level? = null) {
        itemView.clActivityInputLvl1.setChecked(false)
        itemView.clActivityInputLvl2.setChecked(false)
        itemView.clActivityInputLvl3.setChecked(false)
        entry.activityLevel = level
    }

    /**
     * Same reset-and-store pattern for pain.
     */
    private fun setPainLevel(entry: TrackingEntry, level: UserActivity.Level? = null) {
        itemView.clPainInputLvl1.setChecked(false)
        itemView.clPainInputLvl2.setChecked(false)
        itemView.clPainInputLvl3.setChecked(false)
        entry.painLevel = level
    }

    /**
     * Same reset-and-store pattern for sleep.
     */
    private fun setSleepLevel(entry: TrackingEntry, level: UserActivity.SleepQuality? = null) {
        itemView.clSleepInputLvl1.setChecked(false)
        itemView.clSleepInputLvl2.setChecked(false)
        itemView.clSleepInputLvl3.setChecked(false)
        entry.sleepLevel = level
    }

    /**
     * If activity is already recorded, the card goes straight to the note step. Otherwise the
     * activity picker is prepared and wired to continue to the note.
     */
    private fun bindActivitySection(entry: TrackingEntry) {
        if (entry.activityLevel != null) {
            showOnlyInput(itemView.clNoteInput)
        } else {
            itemView.tvActivityInputMessage.text = itemView.context.getString(
                if (entry.timestamp.isYesterday()) R.string.tracking_activity_header_yesterday
                else R.string.tracking_activity_header
            )
            // Each option unchecks the other two when it turns on, which makes the three options
            // behave as a radio group. Save is enabled only while the option that just changed is
            // checked. The same pattern repeats for the pain and sleep pickers.
            itemView.clActivityInputLvl1.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clActivityInputLvl2.setChecked(false)
                    itemView.clActivityInputLvl3.setChecked(false)
                }
                itemView.btnActivityInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clActivityInputLvl1,
                    itemView.imgActivityInputLvl1, itemView.tvActivityInputLvl1, R.color.tracking_lvl_1)
            }
            itemView.clActivityInputLvl2.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clActivityInputLvl1.setChecked(false)
                    itemView.clActivityInputLvl3.setChecked(false)
                }
                itemView.btnActivityInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clActivityInputLvl2,
                    itemView.imgActivityInputLvl2, itemView.tvActivityInputLvl2, R.color.tracking_lvl_2)
            }
            itemView.clActivityInputLvl3.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clActivityInputLvl1.setChecked(false)
                    itemView.clActivityInputLvl2.setChecked(false)
                }
                itemView.btnActivityInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clActivityInputLvl3,
                    itemView.imgActivityInputLvl3, itemView.tvActivityInputLvl3, R.color.tracking_lvl_3)
            }

            // Clearing the choices after the listeners are attached resets a recycled card. Save
            // is then disabled explicitly, whatever the listeners did, so nothing can be saved
            // until an option is picked.
            setActivityLevel(entry)
            itemView.btnActivityInputSave.isEnabled = false

            itemView.tvActivityInputSkip.setOnClickListener {
                setActivityLevel(entry, UserActivity.Level.SKIP)
                // The note header is refreshed before the note step is shown because its wording
                // depends on the pain level recorded earlier.
                bindNoteHeader(entry)
                showOnlyInput(itemView.clNoteInput)
            }
            itemView.btnActivityInputSave.setOnClickListener {
                bindNoteHeader(entry)
                showOnlyInput(itemView.clNoteInput)
                // The mapping is fixed by position: option 1 means MORE activity and option 3
                // means LESS, the opposite order from the pain picker.
                entry.activityLevel = when {
                    itemView.clActivityInputLvl1.isChecked() -> UserActivity.Level.MORE
                    itemView.clActivityInputLvl2.isChecked() -> UserActivity.Level.SAME
                    itemView.clActivityInputLvl3.isChecked() -> UserActivity.Level.LESS
                    else -> null
                }
            }
            // Going back from activity returns to pain, without clearing the pain level already
            // written to the entry.
            itemView.tvBack.setOnClickListener {
                showOnlyInput(itemView.clPainInput)
            }
        }
    }

    /**
     * Wires the final note step. sleepLog decides whether the text is stored as the morning note
     * or the regular note, and where the back button leads.
     */
    @SuppressLint("SetTextI18n") private fun bindNoteSection(
        entry: TrackingEntry, onEntryInputFinished: (TrackingEntry, () -> Unit) -> Unit,
        sleepLog: Boolean) {
        bindNoteHeader(entry)
        itemView.tvNoteInput.setOnClickListener {
            // Editing happens in a shared TextInputView found from the root view, not inline. If
            // that view is absent, the tap does nothing. The submitted text is copied back into
            // the note field.
            itemView.rootView.findViewById<TextInputView>(R.id.textInputView)?.also { parent ->
                parent.show({
                    // The editor title is chosen when the tap happens, so it reflects the pain
                    // level at that moment.
                    titleRes = if (entry.painLevel == UserActivity.Level.MORE) {
                        R.string.tracking_note_header_negative_flow
                    } else R.string.tracking_note_header
                    inputFilters = itemView.tvNoteInput.filters
                    inputHint = itemView.tvNoteInput.hint
                    inputText = itemView.tvNoteInput.text
                    cancelRes = R.string.lbl_back
                    titleColor = R.color.color_accent
                    titleSize = R.dimen.text_size_h4
                    textSize = R.dimen.text_size_h6
                }, onSubmit = {
                    itemView.tvNoteInput.text = it
                })
            }

        }
        itemView.btnNoteInputSend.setOnClickListener {
            // The text is written to the entry before the debounce check, so even a tap that is
            // ignored still updates the stored note.
            if (sleepLog) entry.morningNote = itemView.tvNoteInput.text.toString()
            else entry.note = itemView.tvNoteInput.text.toString()
            // ignore taps within a second of the previous one
            if (SystemClock.uptimeMillis() - lastClickTime < 1000) return@setOnClickListener
            lastClickTime = SystemClock.uptimeMillis()
            // When pain was reported as MORE, a contact offer is shown first and the dialog's
            // dismissal completes the entry. Otherwise the entry goes straight to the caller,
            // together with a callback that re-enables this button.
            if (entry.painLevel == UserActivity.Level.MORE) {
                showContactDialog(entry, onEntryInputFinished)
            } else {
                onEntryInputFinished(entry) { it.isEnabled = true }
            }
            // The button is disabled after either path starts, so a second submit has to wait for
            // the callback to re-enable it.
            it.isEnabled = false
        }
        itemView.tvNoteBack.setOnClickListener {
            // In the morning-note flow, the step before the note is sleep; otherwise it is
            // activity.
            showOnlyInput(if (sleepLog) itemView.clSleepInput else itemView.clActivityInput)
        }
        // Clears any note text left over from the entry this recycled holder showed before.
        itemView.tvNoteInput.text = ""
    }

    /**
     * Uses the alternate note header only when pain was reported as MORE; SKIP, LESS, SAME and
     * null all get the standard one.
     */
    private fun bindNoteHeader(entry: TrackingEntry) {
        itemView.tvNoteEntryMessage.setText(
            if (entry.painLevel == UserActivity.Level.MORE) R.string.tracking_note_header_negative_flow
            else R.string.tracking_note_header
        )
    }

    /**
     * If pain is already recorded, the card skips ahead to activity. Otherwise the pain picker is
     * prepared and wired to continue to activity.
     */
    private fun bindPainSection(entry: TrackingEntry) {
        if (entry.painLevel != null) {
            showOnlyInput(itemView.clActivityInput)
        } else {
            // A back button to the sleep step is shown only when the entry has no sleep level yet,
            // that is when sleep is the first step of this flow. When sleep was logged earlier,
            // there is nothing to go back to.
            if (entry.sleepLevel == null) {
                itemView.btnPainInputBack.visibility = View.VISIBLE
                itemView.btnPainInputBack.setOnClickListener {
                    showOnlyInput(itemView.clSleepInput)
                }
            } else {
                itemView.btnPainInputBack.visibility = View.GONE
            }
            itemView.tvPainInputMessage.highlightColor =
                itemView.context.getColorCompat(R.color.color_accent)
            // A link movement method is needed for the ClickableSpan in the header to receive
            // taps, and the highlight color is what shows while it is pressed.
            itemView.tvPainInputMessage.movementMethod = LinkMovementMethod.getInstance()
            val header = if (entry.timestamp.isYesterday()) {
                itemView.context.getString(R.string.tracking_pain_header_yesterday)
            } else {
                itemView.context.getString(R.string.tracking_pain_header)
            }
            // The header string is parsed as HTML first, and the clickable span is laid over the
            // parsed text.
            itemView.tvPainInputMessage.text =
                createChronicPainSpan(itemView.context, Html.fromHtml(header))
            itemView.clPainInputLvl1.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clPainInputLvl2.setChecked(false)
                    itemView.clPainInputLvl3.setChecked(false)
                }
                itemView.btnPainInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clPainInputLvl1,
                    itemView.imgPainInputLvl1, itemView.tvPainInputLvl1, R.color.tracking_lvl_1)
            }
            itemView.clPainInputLvl2.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clPainInputLvl1.setChecked(false)
                    itemView.clPainInputLvl3.setChecked(false)
                }
                itemView.btnPainInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clPainInputLvl2,
                    itemView.imgPainInputLvl2, itemView.tvPainInputLvl2, R.color.tracking_lvl_2)
            }
            itemView.clPainInputLvl3.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clPainInputLvl1.setChecked(false)
                    itemView.clPainInputLvl2.setChecked(false)
                }
                itemView.btnPainInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clPainInputLvl3,
                    itemView.imgPainInputLvl3, itemView.tvPainInputLvl3, R.color.tracking_lvl_3)
            }

            setPainLevel(entry)
            itemView.btnPainInputSave.isEnabled = false

            itemView.btnPainInputSkip.setOnClickListener {
                setPainLevel(entry, UserActivity.Level.SKIP)
                showOnlyInput(itemView.clActivityInput)
            }
            itemView.btnPainInputSave.setOnClickListener {
                showOnlyInput(itemView.clActivityInput)
                // Here option 1 means LESS pain and option 3 means MORE. MORE is the value that
                // later switches the note header and triggers the contact dialog.
                entry.painLevel = when {
                    itemView.clPainInputLvl1.isChecked() -> UserActivity.Level.LESS
                    itemView.clPainInputLvl2.isChecked() -> UserActivity.Level.SAME
                    itemView.clPainInputLvl3.isChecked() -> UserActivity.Level.MORE
                    else -> null
                }
            }

        }
    }

    /**
     * If sleep is already recorded, the card goes straight to the note step. Otherwise the sleep
     * picker is prepared. isNoteMorning makes save and skip jump straight to the note, leaving out
     * pain and activity.
     */
    private fun bindSleepSection(patient: PatientInfo, entry: TrackingEntry, isNoteMorning: Boolean = false) {
        if (entry.sleepLevel != null) {
            showOnlyInput(itemView.clNoteInput)
        } else {
            // Yesterday's entries get a fixed header; today's is formatted with the greeting word
            // and the patient's first name, or an empty string when the name is null.
            itemView.tvSleepInputMessage.text = when {
                entry.timestamp.isYesterday() -> {
                    itemView.context.getString(R.string.tracking_sleep_header_yesterday)
                }
                else -> itemView.context.getString(R.string.tracking_sleep_header,
                    itemView.context.getString(getGreetingStringRes()), patient.firstName ?: "")
            }
            itemView.clSleepInputLvl1.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clSleepInputLvl2.setChecked(false)
                    itemView.clSleepInputLvl3.setChecked(false)
                }
                itemView.btnSleepInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clSleepInputLvl1,
                    itemView.imgSleepInputLvl1, itemView.tvSleepInputLvl1, R.color.tracking_lvl_1)
            }
            itemView.clSleepInputLvl2.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clSleepInputLvl1.setChecked(false)
                    itemView.clSleepInputLvl3.setChecked(false)
                }
                itemView.btnSleepInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clSleepInputLvl2,
                    itemView.imgSleepInputLvl2, itemView.tvSleepInputLvl2, R.color.tracking_lvl_2)
            }
            itemView.clSleepInputLvl3.setCheckedChangeListener { isChecked ->
                if (isChecked) {
                    itemView.clSleepInputLvl1.setChecked(false)
                    itemView.clSleepInputLvl2.setChecked(false)
                }
                itemView.btnSleepInputSave.isEnabled = isChecked
                applyLevelTint(itemView.context, isChecked, itemView.clSleepInputLvl3,
                    itemView.imgSleepInputLvl3, itemView.tvSleepInputLvl3, R.color.tracking_lvl_3)
            }

            setSleepLevel(entry)
            itemView.btnSleepInputSave.isEnabled = false

            itemView.tvSkipForNow.setOnClickListener {
                setSleepLevel(entry, UserActivity.SleepQuality.SKIP)
                bindNoteHeader(entry)
                if (isNoteMorning) {
                    showOnlyInput(itemView.clNoteInput)
                } else {
                    // The pain skip button is made visible here, on the way into the pain step.
                    // bindPainSection never sets its visibility.
                    itemView.btnPainInputSkip.visibility = View.VISIBLE
                    showOnlyInput(itemView.clPainInput)
                }
            }
            itemView.btnSleepInputSave.setOnClickListener {
                bindNoteHeader(entry)
                if (isNoteMorning) {
                    showOnlyInput(itemView.clNoteInput)
                } else {
                    itemView.btnPainInputSkip.visibility = View.VISIBLE
                    showOnlyInput(itemView.clPainInput)
                }
                // The sleep level is assigned after the next step is shown, which is safe because
                // the note header reads only the pain level.
                entry.sleepLevel = when {
                    itemView.clSleepInputLvl1.isChecked() -> UserActivity.SleepQuality.BETTER
                    itemView.clSleepInputLvl2.isChecked() -> UserActivity.SleepQuality.SAME
                    itemView.clSleepInputLvl3.isChecked() -> UserActivity.SleepQuality.WORSE
                    else -> null
                }
            }
        }
    }

    // the minute-of-day threshold is the stored time, but never later than 11:30
    private fun canLogSleep() = DateFormatter.getNowMillis() >=
        DateFormatter.getNowMillis().getMidnightOffset().time &&
        getMinutesOfDay(DateFormatter.getNowMillis()) >= (
            if (sharedPrefs.morningReminderTime > 0L) min(getMinutesOfDay(sharedPrefs.morningReminderTime) , 11 * 60 + 30)
            else 11 * 60 + 30
        )

    /**
     * Offers a callback to a user who reported more pain. Every dismissal, whichever button closed
     * the sheet or by any other means, passes the entry to the caller and re-enables the send
     * button.
     */
    private fun showContactDialog(entry: TrackingEntry, onEntryInputFinished: (TrackingEntry, () -> Unit) -> Unit) {
        CadenceBottomSheetDialog(itemView.context)
            .showWithLayout(R.layout.layout_tracking_contact) { dialog ->
                eventTracker.trackScreen("Journey Here to help")
                dialog.setOnDismissListener {
                    onEntryInputFinished(entry) { itemView.btnNoteInputSend.isEnabled = true }
                }
                tvNo.setOnClickListener {
                    eventTracker.trackEvent("Journey CallBack", "choice" to "No")
                    dialog.dismiss()
                }
                tvYes.setOnClickListener {
                    eventTracker.trackEvent("Journey CallBack", "choice" to "Yes")
                    // The flag is set before dismiss, so the dismiss listener hands over an entry
                    // that already has the callback request.
                    entry.requestCallback = true
                    dialog.dismiss()
                }
            }
    }

    /**
     * Chooses the starting step. An entry for today or yesterday that already has sleep shows the
     * sleep summary and starts at pain. An entry for today before the threshold in canLogSleep,
     * with no sleep yet, starts the short morning flow of sleep then note. An entry for today
     * after the threshold, or for yesterday, with no sleep yet, starts the full flow of sleep,
     * pain, activity, then note. Any other entry gets only its labels and the note wiring, and no
     * container visibility is changed.
     */
    fun bind(patientInfo: PatientInfo, entry: TrackingEntry,
             onEntryInputFinished: (TrackingEntry, () -> Unit) -> Unit) {
        itemView.tvTrackingInputDay.text = entry.getDayLabel(itemView.context, patientInfo)
        itemView.tvTrackingInputDate.text = entry.getDateLabel()
        var isNoteMorning = false
        if ((entry.timestamp.isSameDayAsToday() || entry.timestamp.isYesterday()) && entry.sleepLevel != null) {
            itemView.cvSleepEntry.visibility = View.VISIBLE
            bindSleepNote(entry.getDayLabel(itemView.context, patientInfo), entry)
            bindPainSection(entry)
            bindActivitySection(entry)
            // This runs after the pain and activity sections are bound, so the pain step is what
            // shows when the card opens, even if those sections moved ahead to later steps.
            showOnlyInput(itemView.clPainInput)
        } else if (entry.timestamp.isSameDayAsToday() && !canLogSleep() && entry.sleepLevel == null) {
            isNoteMorning = true
            itemView.cvSleepEntry.visibility = View.GONE
            bindSleepSection(patientInfo, entry, true)
            showOnlyInput(itemView.clSleepInput)
        } else if ((entry.timestamp.isSameDayAsToday() && canLogSleep() || entry.timestamp.isYesterday()) && entry.sleepLevel == null) {
            itemView.cvSleepEntry.visibility = View.GONE
            bindSleepSection(patientInfo, entry, false)
            bindPainSection(entry)
            bindActivitySection(entry)
            showOnlyInput(itemView.clSleepInput)
        }
        // Runs for every entry; isNoteMorning is true only in the morning branch, where it sends
        // the note to the morning note field.
        bindNoteSection(entry, onEntryInputFinished, isNoteMorning)
    }

}
