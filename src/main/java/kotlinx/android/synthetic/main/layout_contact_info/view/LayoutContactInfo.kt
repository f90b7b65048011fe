// The view accessors that Kotlin's Android extensions would generate for layout_contact_info.xml
// (on a View).
package kotlinx.android.synthetic.main.layout_contact_info.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elsadex.cadence.R

/**
 * View-receiver accessors search the subtree of the view they are called on, so the same layout
 * can be inflated several times and each copy is read independently.
 */
val View.ivContactAvatar: ImageView
    get() = findViewById(R.id.ivContactAvatar)

val View.tvContactDetailsName: TextView
    get() = findViewById(R.id.tvContactDetailsName)

val View.tvContactDetailsTitle: TextView
    get() = findViewById(R.id.tvContactDetailsTitle)

val View.tvContactDetailsEmail: TextView
    get() = findViewById(R.id.tvContactDetailsEmail)

val View.tvContactDetailsPhoneLabel: TextView
    get() = findViewById(R.id.tvContactDetailsPhoneLabel)

val View.tvContactDetailsPhone: TextView
    get() = findViewById(R.id.tvContactDetailsPhone)

/**
 * Typed Button; a view of another class under this id throws ClassCastException on read.
 */
val View.btnContactDetailsMessage: Button
    get() = findViewById(R.id.btnContactDetailsMessage)
