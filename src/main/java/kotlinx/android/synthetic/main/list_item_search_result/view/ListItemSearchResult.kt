// The view accessors that Kotlin's Android extensions would generate for list_item_search_result.xml.
package kotlinx.android.synthetic.main.list_item_search_result.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elsadex.cadence.R

/**
 * In a RecyclerView binder each of these reads repeats the subtree search, so a holder that keeps
 * the results avoids redoing it on every bind.
 */
val View.imgSearchPoster: ImageView
    get() = findViewById(R.id.imgSearchPoster)

/**
 * Typed plain View, so only View members are available.
 */
val View.fraSearchVideoOverlay: View
    get() = findViewById(R.id.fraSearchVideoOverlay)

val View.tvSearchCategory: TextView
    get() = findViewById(R.id.tvSearchCategory)

val View.tvSearchItemTitle: TextView
    get() = findViewById(R.id.tvSearchItemTitle)
