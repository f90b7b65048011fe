// The view accessors that Kotlin's Android extensions would generate for
// list_item_tracking_entry_input_card.xml (on a View).
package kotlinx.android.synthetic.main.list_item_tracking_entry_input_card.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elsadex.cadence.view.CheckableLayout
import com.elsadex.cadence.view.ClippableTextView
import com.elsadex.cadence.view.TintableImageView
import com.elsadex.cadence.R

/**
 * Every accessor here searches the receiver's subtree on each read; a view holder that binds many
 * of them per item repeats dozens of searches unless it stores the results.
 */
val View.tvTrackingInputDay: TextView
    get() = findViewById(R.id.tvTrackingInputDay)

val View.tvTrackingInputDate: TextView
    get() = findViewById(R.id.tvTrackingInputDate)

/**
 * cvSleepEntry and llTrackingEntryOnlySleep are typed View and ViewGroup, so only their base
 * members are reachable; the layout may use any subclass under these ids.
 */
val View.cvSleepEntry: View
    get() = findViewById(R.id.cvSleepEntry)

val View.llTrackingEntryOnlySleep: ViewGroup
    get() = findViewById(R.id.llTrackingEntryOnlySleep)

val View.imgTrackingEntryOnlySleep: ImageView
    get() = findViewById(R.id.imgTrackingEntryOnlySleep)

val View.tvTrackingEntryOnlySleep: TextView
    get() = findViewById(R.id.tvTrackingEntryOnlySleep)

/**
 * The view under this id must be a ClippableTextView or a subclass, or reading throws
 * ClassCastException.
 */
val View.tvTrackingEntryOnlySleepNote: ClippableTextView
    get() = findViewById(R.id.tvTrackingEntryOnlySleepNote)

/**
 * The sleep, pain and activity sections share one shape: a container, a message, three
 * CheckableLayout levels each with a TintableImageView and TextView of the same number, and a save
 * button.
 */
val View.clSleepInput: View
    get() = findViewById(R.id.clSleepInput)

val View.tvSleepInputMessage: TextView
    get() = findViewById(R.id.tvSleepInputMessage)

/**
 * Level 1 of the sleep section is read through clSleepInputLvl1, imgSleepInputLvl1 and
 * tvSleepInputLvl1; the other levels and sections follow the same suffix pattern with their own
 * ids.
 */
val View.clSleepInputLvl1: CheckableLayout
    get() = findViewById(R.id.clSleepInputLvl1)

/**
 * TintableImageView and CheckableLayout reads throw ClassCastException if the layout declares a
 * different class under their ids.
 */
val View.imgSleepInputLvl1: TintableImageView
    get() = findViewById(R.id.imgSleepInputLvl1)

val View.tvSleepInputLvl1: TextView
    get() = findViewById(R.id.tvSleepInputLvl1)

val View.clSleepInputLvl2: CheckableLayout
    get() = findViewById(R.id.clSleepInputLvl2)

val View.imgSleepInputLvl2: TintableImageView
    get() = findViewById(R.id.imgSleepInputLvl2)

val View.tvSleepInputLvl2: TextView
    get() = findViewById(R.id.tvSleepInputLvl2)

val View.clSleepInputLvl3: CheckableLayout
    get() = findViewById(R.id.clSleepInputLvl3)

val View.imgSleepInputLvl3: TintableImageView
    get() = findViewById(R.id.imgSleepInputLvl3)

val View.tvSleepInputLvl3: TextView
    get() = findViewById(R.id.tvSleepInputLvl3)

/**
 * Each section has its own save button id, so btnSleepInputSave, btnPainInputSave and
 * btnActivityInputSave never resolve to the same view.
 */
val View.btnSleepInputSave: Button
    get() = findViewById(R.id.btnSleepInputSave)

/**
 * clPainInput repeats the sleep section's pattern under Pain ids.
 */
val View.clPainInput: View
    get() = findViewById(R.id.clPainInput)

val View.tvPainInputMessage: TextView
    get() = findViewById(R.id.tvPainInputMessage)

val View.clPainInputLvl1: CheckableLayout
    get() = findViewById(R.id.clPainInputLvl1)

val View.imgPainInputLvl1: TintableImageView
    get() = findViewById(R.id.imgPainInputLvl1)

val View.tvPainInputLvl1: TextView
    get() = findViewById(R.id.tvPainInputLvl1)

val View.clPainInputLvl2: CheckableLayout
    get() = findViewById(R.id.clPainInputLvl2)

val View.imgPainInputLvl2: TintableImageView
    get() = findViewById(R.id.imgPainInputLvl2)

val View.tvPainInputLvl2: TextView
    get() = findViewById(R.id.tvPainInputLvl2)

val View.clPainInputLvl3: CheckableLayout
    get() = findViewById(R.id.clPainInputLvl3)

val View.imgPainInputLvl3: TintableImageView
    get() = findViewById(R.id.imgPainInputLvl3)

val View.tvPainInputLvl3: TextView
    get() = findViewById(R.id.tvPainInputLvl3)

val View.btnPainInputSave: Button
    get() = findViewById(R.id.btnPainInputSave)

/**
 * clActivityInput repeats the same pattern under Activity ids.
 */
val View.clActivityInput: View
    get() = findViewById(R.id.clActivityInput)

val View.tvActivityInputMessage: TextView
    get() = findViewById(R.id.tvActivityInputMessage)

val View.clActivityInputLvl1: CheckableLayout
    get() = findViewById(R.id.clActivityInputLvl1)

val View.imgActivityInputLvl1: TintableImageView
    get() = findViewById(R.id.imgActivityInputLvl1)

val View.tvActivityInputLvl1: TextView
    get() = findViewById(R.id.tvActivityInputLvl1)

val View.clActivityInputLvl2: CheckableLayout
    get() = findViewById(R.id.clActivityInputLvl2)

val View.imgActivityInputLvl2: TintableImageView
    get() = findViewById(R.id.imgActivityInputLvl2)

val View.tvActivityInputLvl2: TextView
    get() = findViewById(R.id.tvActivityInputLvl2)

val View.clActivityInputLvl3: CheckableLayout
    get() = findViewById(R.id.clActivityInputLvl3)

val View.imgActivityInputLvl3: TintableImageView
    get() = findViewById(R.id.imgActivityInputLvl3)

val View.tvActivityInputLvl3: TextView
    get() = findViewById(R.id.tvActivityInputLvl3)

val View.btnActivityInputSave: Button
    get() = findViewById(R.id.btnActivityInputSave)

/**
 * These navigation controls mix types: the pain section's back and skip are Button, while
 * tvSkipForNow, tvActivityInputSkip and tvBack are TextView, and each view under these ids must
 * match its declared class.
 */
val View.tvSkipForNow: TextView
    get() = findViewById(R.id.tvSkipForNow)

val View.btnPainInputBack: Button
    get() = findViewById(R.id.btnPainInputBack)

val View.btnPainInputSkip: Button
    get() = findViewById(R.id.btnPainInputSkip)

val View.tvActivityInputSkip: TextView
    get() = findViewById(R.id.tvActivityInputSkip)

val View.tvBack: TextView
    get() = findViewById(R.id.tvBack)

/**
 * The note section has a message, an input typed TextView, a back control and a send Button, all
 * under Note ids.
 */
val View.clNoteInput: View
    get() = findViewById(R.id.clNoteInput)

val View.tvNoteEntryMessage: TextView
    get() = findViewById(R.id.tvNoteEntryMessage)

/**
 * Typed TextView, so only TextView members are available; the view under this id may be any
 * TextView subclass, such as EditText.
 */
val View.tvNoteInput: TextView
    get() = findViewById(R.id.tvNoteInput)

val View.tvNoteBack: TextView
    get() = findViewById(R.id.tvNoteBack)

val View.btnNoteInputSend: Button
    get() = findViewById(R.id.btnNoteInputSend)
