package app.ui.util

import android.os.Bundle
import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment

fun Fragment.getDimensionPixelSize(@DimenRes id: Int) = resources.getDimensionPixelSize(id)

fun <T: Fragment> T.withArguments(args: Bundle.() -> Unit) = apply {
    // Return if block successfully applied on already existing arguments
    if (arguments?.run(args) == null) {
        arguments = Bundle().also(args)
    }
}
