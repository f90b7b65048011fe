// The view accessors that Kotlin's Android extensions would generate for
// fragment_contact_rep_complete.xml.
package kotlinx.android.synthetic.main.fragment_contact_rep_complete

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elsadex.cadence.R

/**
 * tvTitle, btnOkay and imgNavigate are also declared for Fragment in the education task packages
 * with the same ids, so importing two such packages makes the names ambiguous.
 */
val Fragment.tvTitle: TextView
    get() = requireView().findViewById(R.id.tvTitle)

val Fragment.btnOkay: Button
    get() = requireView().findViewById(R.id.btnOkay)

val Fragment.imgNavigate: ImageView
    get() = requireView().findViewById(R.id.imgNavigate)
