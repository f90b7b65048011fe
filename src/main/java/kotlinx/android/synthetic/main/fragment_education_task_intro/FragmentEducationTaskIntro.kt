// The view accessors that Kotlin's Android extensions would generate for
// fragment_education_task_intro.xml.
package kotlinx.android.synthetic.main.fragment_education_task_intro

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R

/**
 * tvTitle and imgNavigate duplicate the rep-complete and task-confirmation accessors, which read
 * the same ids; import only one of these packages per file.
 */
val Fragment.tvTitle: TextView
    get() = requireView().findViewById(R.id.tvTitle)

val Fragment.imgNavigate: ImageView
    get() = requireView().findViewById(R.id.imgNavigate)

/**
 * The search repeats on each read; nothing is cached.
 */
val Fragment.rvEducationArticles: RecyclerView
    get() = requireView().findViewById(R.id.rvEducationArticles)
