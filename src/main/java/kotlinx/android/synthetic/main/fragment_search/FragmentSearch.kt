// The view accessors that Kotlin's Android extensions would generate for fragment_search.xml.
package kotlinx.android.synthetic.main.fragment_search

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R

/**
 * Typed EditText; the view under this id must be an EditText or a subclass.
 */
val Fragment.etSearchQuery: EditText
    get() = requireView().findViewById(R.id.etSearchQuery)

val Fragment.rvSearchResults: RecyclerView
    get() = requireView().findViewById(R.id.rvSearchResults)

val Fragment.tvSearchNoResults: TextView
    get() = requireView().findViewById(R.id.tvSearchNoResults)

/**
 * Typed as plain View, while the connect-authenticated package reads the same id as
 * CoordinatorLayout; importing both packages makes the name ambiguous.
 */
val Fragment.coordinatorLayout: View
    get() = requireView().findViewById(R.id.coordinatorLayout)
