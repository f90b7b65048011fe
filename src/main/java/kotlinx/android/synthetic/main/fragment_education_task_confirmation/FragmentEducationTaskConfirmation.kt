// The view accessors that Kotlin's Android extensions would generate for
// fragment_education_task_confirmation.xml.
package kotlinx.android.synthetic.main.fragment_education_task_confirmation

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elsadex.cadence.R
import com.elsadex.cadence.view.CircularProgressImageView

/**
 * Each accessor resolves an app-wide R.id value, so it finds a matching view in whatever layout
 * the fragment inflated, not only this one.
 */
val Fragment.tvTitle: TextView
    get() = requireView().findViewById(R.id.tvTitle)

/**
 * The view under this id must be a CircularProgressImageView or a subclass, or the read throws
 * ClassCastException.
 */
val Fragment.progressImage: CircularProgressImageView
    get() = requireView().findViewById(R.id.progressImage)

val Fragment.tvHeader: TextView
    get() = requireView().findViewById(R.id.tvHeader)

val Fragment.tvDescription: TextView
    get() = requireView().findViewById(R.id.tvDescription)

val Fragment.imgNavigate: ImageView
    get() = requireView().findViewById(R.id.imgNavigate)

val Fragment.btnOkay: Button
    get() = requireView().findViewById(R.id.btnOkay)

val Fragment.btnContactMe: Button
    get() = requireView().findViewById(R.id.btnContactMe)
