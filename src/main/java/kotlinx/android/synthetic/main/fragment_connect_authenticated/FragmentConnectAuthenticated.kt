// The view accessors that Kotlin's Android extensions would generate for
// fragment_connect_authenticated.xml.
package kotlinx.android.synthetic.main.fragment_connect_authenticated

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R
import com.elsadex.cadence.view.PrimarySwipeRefreshLayout

/**
 * requireView() throws IllegalStateException while the fragment has no view, so these work only
 * between onCreateView returning and onDestroyView.
 */
val Fragment.coordinatorLayout: CoordinatorLayout
    get() = requireView().findViewById(R.id.coordinatorLayout)

/**
 * PrimarySwipeRefreshLayout is required here; any other class under this id throws
 * ClassCastException on read.
 */
val Fragment.psrRefresh: PrimarySwipeRefreshLayout
    get() = requireView().findViewById(R.id.psrRefresh)

val Fragment.rvContacts: RecyclerView
    get() = requireView().findViewById(R.id.rvContacts)
