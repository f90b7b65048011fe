/*
 * Shows a note in a bottom sheet dialog built on the given view's context, filling in its title,
 * date and note text fields.
 */
package app.tracking.summary

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.elsadex.cadence.R
import com.elsadex.cadence.view.CadenceBottomSheetDialog

object NoteDialogs {

    fun showNote(view: View, @StringRes title: Int, date: String, note: String?) {
        showNoteFullscreen(view, title, date, note)
    }

    private fun showNoteFullscreen(view: View, @StringRes title: Int, date: String, note: String?) {
        CadenceBottomSheetDialog(view.context, true).showWithLayout(R.layout.layout_patient_note_fullscreen) {
            // Sets the sheet content's minimum height to the full display height in pixels, so the
            // content is never shorter than the display.
            minimumHeight = resources.displayMetrics.heightPixels

            findViewById<TextView>(R.id.tvNoteTitle).setText(title)
            findViewById<TextView>(R.id.tvDate).text = date
            findViewById<TextView>(R.id.tvNote).text = note
        }
    }
}
