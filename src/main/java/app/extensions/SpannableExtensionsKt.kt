/*
 * Styles the first occurrence of a substring inside a SpannableString and returns the same string
 * so calls can chain. Every styling helper goes through applySpansOrSkip, which does nothing when
 * the substring is absent. createClickableSpan builds a ClickableSpan whose default link look is
 * optional.
 */
package app.extensions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.annotation.ColorInt

fun SpannableString.clickable(text: String, action: ClickableSpan): SpannableString {
    return applySpansOrSkip(text, action)
}

fun SpannableString.color(text: String, @ColorInt color: Int): SpannableString {
    return applySpansOrSkip(text, ForegroundColorSpan(color))
}

fun SpannableString.bold(text: String): SpannableString {
    return applySpansOrSkip(text, StyleSpan(Typeface.BOLD))
}

fun SpannableString.underline(text: String): SpannableString {
    return applySpansOrSkip(text, UnderlineSpan())
}

fun SpannableString.boldUnderlined(text: String): SpannableString {
    // Both spans cover exactly the same range.
    return applySpansOrSkip(text, UnderlineSpan(), StyleSpan(Typeface.BOLD))
}

fun SpannableString.clickable(text: String, action: () -> Unit): SpannableString {
    return clickable(text, object : ClickableSpan() {
        override fun onClick(widget: View) = action()
    })
}

fun createClickableSpan(showUnderline: Boolean = false, action: () -> Unit): ClickableSpan {
    return object : ClickableSpan() {
        override fun onClick(textView: View) = action()

        // Default link styling is applied only when underlining is requested
        override fun updateDrawState(ds: TextPaint) {
            if (showUnderline)
                super.updateDrawState(ds)
        }
    }
}

fun SpannableString.applySpansOrSkip(text: String, vararg spans: Any): SpannableString {
    // This finds only the first, case-sensitive match. For example, "Terms" in "Read the Terms"
    // starts at 9, so the span covers 9 until 14.
    val start = this.indexOf(text)

    if (start >= 0) {
        val end = start + text.length

        spans.forEach { span ->
            this.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
    return this
}
