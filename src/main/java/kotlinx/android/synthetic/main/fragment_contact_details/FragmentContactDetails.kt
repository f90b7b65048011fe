// The view accessors that Kotlin's Android extensions would generate for
// fragment_contact_details.xml.
package kotlinx.android.synthetic.main.fragment_contact_details

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.elsadex.cadence.R
import com.google.android.material.tabs.TabLayout

/**
 * This Toolbar is the androidx.appcompat class, so the view under R.id.toolbar must be that class
 * or a subclass, or reading throws ClassCastException.
 */
val Fragment.toolbar: Toolbar
    get() = requireView().findViewById(R.id.toolbar)

val Fragment.ivScrollLeft: ImageView
    get() = requireView().findViewById(R.id.ivScrollLeft)

val Fragment.ivScrollRight: ImageView
    get() = requireView().findViewById(R.id.ivScrollRight)

/**
 * Like every accessor here, it searches the fragment's view tree anew on each read.
 */
val Fragment.tvContactDetailsIndex: TextView
    get() = requireView().findViewById(R.id.tvContactDetailsIndex)

val Fragment.vpContactDetails: ViewPager2
    get() = requireView().findViewById(R.id.vpContactDetails)

/**
 * Uses the id tabLayout, which is distinct from the tab_layout id read by the onboarding
 * accessors.
 */
val Fragment.tabLayout: TabLayout
    get() = requireView().findViewById(R.id.tabLayout)
