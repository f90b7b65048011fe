// The view accessors that Kotlin's Android extensions would generate for
// fragment_onboarding_tutorial.xml.
package kotlinx.android.synthetic.main.fragment_onboarding_tutorial

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elsadex.cadence.R

/**
 * Each read searches the fragment's view again and throws IllegalStateException through
 * requireView() when the fragment has no view.
 */
val Fragment.ivTutorial: ImageView
    get() = requireView().findViewById(R.id.ivTutorial)

val Fragment.tvTutorial: TextView
    get() = requireView().findViewById(R.id.tvTutorial)

/**
 * Same TextView type and lookup as tvTutorial, differing only by id.
 */
val Fragment.tvLegal: TextView
    get() = requireView().findViewById(R.id.tvLegal)
