// The view accessors that Kotlin's Android extensions would generate for activity_therapy_upload.xml.
package kotlinx.android.synthetic.main.activity_therapy_upload

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.elsadex.cadence.R

/**
 * Every read repeats the lookup; nothing is cached.
 */
val Activity.imgClose: ImageView
    get() = findViewById(R.id.imgClose)

/**
 * Reading before setContentView, or on an activity showing another layout, does not find the view.
 */
val Activity.txtNoThanks: TextView
    get() = findViewById(R.id.txtNoThanks)

val Activity.txtUploadData: TextView
    get() = findViewById(R.id.txtUploadData)
