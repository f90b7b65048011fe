// The view accessors that Kotlin's Android extensions would generate for fragment_learn_categories.xml.
package kotlinx.android.synthetic.main.fragment_learn_categories

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elsadex.cadence.R

/**
 * Typed as SwipeRefreshLayout, unlike the PrimarySwipeRefreshLayout used by the
 * connect-authenticated accessors; the view under this id must be that class or a subclass.
 */
val Fragment.swipeRefreshLearn: SwipeRefreshLayout
    get() = requireView().findViewById(R.id.swipeRefreshLearn)

/**
 * Typed TextView, so only TextView members are available through it.
 */
val Fragment.tvSearch: TextView
    get() = requireView().findViewById(R.id.tvSearch)

val Fragment.rvLearnCategories: RecyclerView
    get() = requireView().findViewById(R.id.rvLearnCategories)
