/*
 * Passes a typed or pasted chunk through unchanged only if all of it is ASCII letters, digits or
 * spaces; otherwise returns an empty replacement.
 */
package com.elsadex.cadence.view

import android.text.InputFilter
import android.text.Spanned

class AlphanumericFilter : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        if (((source == "") || (source != null && source.matches(Regex("[a-zA-Z 0-9]+"))))) {
            return source
        }
        return ""
    }
}
