// The view accessors that Kotlin's Android extensions would generate for activity_splash.xml.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ProgressBar
import com.elsadex.cadence.R

/**
 * Looks the bar up on each read, uncached; it finds it only after the activity's content view is
 * set.
 */
val Activity.progressbar: ProgressBar
    get() = findViewById(R.id.progressbar)
