// The view accessors that Kotlin's Android extensions would generate for
// layout_chronic_pain.xml (on a View).
package kotlinx.android.synthetic.main.layout_chronic_pain.view

import android.view.View
import android.widget.TextView
import com.elsadex.cadence.R

/**
 * Searches only this view and its descendants, so call it on the inflated layout root.
 */
val View.tvOk: TextView
    get() = findViewById(R.id.tvOk)
