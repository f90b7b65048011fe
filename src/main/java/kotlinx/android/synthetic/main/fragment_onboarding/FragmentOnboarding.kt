// The view accessors that Kotlin's Android extensions would generate for fragment_onboarding.xml.
package kotlinx.android.synthetic.main.fragment_onboarding

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.elsadex.cadence.R
import com.google.android.material.tabs.TabLayout

/**
 * These accessors need the fragment's view to exist; requireView() throws IllegalStateException
 * otherwise.
 */
val Fragment.pbProgress: ProgressBar
    get() = requireView().findViewById(R.id.pbProgress)

val Fragment.tvGetStarted: TextView
    get() = requireView().findViewById(R.id.tvGetStarted)

val Fragment.vpTutorial: ViewPager2
    get() = requireView().findViewById(R.id.vpTutorial)

/**
 * The snake_case name mirrors the id tab_layout, which differs from the tabLayout id used by the
 * contact details accessors, so the two are not interchangeable.
 */
val Fragment.tab_layout: TabLayout
    get() = requireView().findViewById(R.id.tab_layout)
