// The view accessors that Kotlin's Android extensions would generate for
// layout_tracking_contact.xml (on a View).
package kotlinx.android.synthetic.main.layout_tracking_contact.view

import android.view.View
import android.widget.TextView
import com.elsadex.cadence.R

/**
 * tvNo and tvYes are looked up within the receiver's subtree on each read; neither result is
 * cached.
 */
val View.tvNo: TextView
    get() = findViewById(R.id.tvNo)

val View.tvYes: TextView
    get() = findViewById(R.id.tvYes)
