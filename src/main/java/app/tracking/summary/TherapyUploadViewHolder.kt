/*
 * Shows the therapy data upload state in a summary row. It chooses an icon, a status text and an
 * optional action link from the upload status. The not-uploaded and incomplete states both show
 * the action and route its click to callback.onRefresh; only the label differs.
 */
package app.tracking.summary

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.formatDate
import app.tracking.summary.SummaryAdapter.SummaryCallback
import com.elsadex.cadence.R
import com.elsadex.cadence.model.tracking.SummaryTherapyUpload
import com.elsadex.cadence.model.tracking.TherapyUploadStatus

class TherapyUploadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(therapyUpload: SummaryTherapyUpload, callback: SummaryCallback) {
        // Each handled branch sets the icon, the status text and the action's visibility, so a
        // recycled row can switch between these three states. Any other status falls to the empty
        // branch and leaves the row as it was last bound.
        when (therapyUpload.uploadStatus) {
            TherapyUploadStatus.UPLOADED -> {
                itemView.findViewById<ImageView>(R.id.imgUploadStatus).setImageResource(R.drawable.ic_therapy_data)
                // The upload time is formatted as a two-digit month, two-digit day and four-digit
                // year, then inserted into the completion string.
                itemView.findViewById<TextView>(R.id.tvUploadStatus).text =
                    itemView.context.getString(R.string.lbl_therapy_data_upload_complete, therapyUpload.uploadTimestamp?.time?.formatDate("MM/dd/yyyy"))
                itemView.findViewById<TextView>(R.id.tvUploadAction).visibility = View.GONE
            }
            TherapyUploadStatus.NOT_UPLOADED -> {
                itemView.findViewById<ImageView>(R.id.imgUploadStatus).setImageResource(R.drawable.ic_therapy_no_data)
                itemView.findViewById<TextView>(R.id.tvUploadStatus).setText(R.string.lbl_therapy_data_not_uploaded)
                itemView.findViewById<TextView>(R.id.tvUploadAction).apply {
                    visibility = View.VISIBLE
                    setText(R.string.lbl_upload)
                    setOnClickListener { callback.onRefresh() }
                }
            }
            TherapyUploadStatus.INCOMPLETE -> {
                itemView.findViewById<ImageView>(R.id.imgUploadStatus).setImageResource(R.drawable.ic_therapy_partial_data)
                itemView.findViewById<TextView>(R.id.tvUploadStatus).setText(R.string.lbl_therapy_data_upload_incomplete)
                itemView.findViewById<TextView>(R.id.tvUploadAction).apply {
                    visibility = View.VISIBLE
                    setText(R.string.lbl_resume)
                    setOnClickListener { callback.onRefresh() }
                }
            }
            else -> {}
        }
    }
}
