/*
 * Builds its keys in code and reports taps to keyListener; with no listener, taps do nothing.
 */
package com.garteren.library.android.ipg.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.GridLayout
import android.widget.Space
import app.ipg.R

/**
 * An on-screen digit pad: 1 to 9, then 0 and a backspace key, in three columns.
 */
class PairingKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridLayout(context, attrs) {

    interface KeyboardListener {
        fun onBackspace()
        fun onDigit(digit: Int)
    }

    var keyListener: KeyboardListener? = null

    init {
        columnCount = 3
        for (digit in 1..9) {
            // Each key's lambda keeps its own digit.
            addView(key("$digit") { keyListener?.onDigit(digit) })
        }
        // The empty cell fills the bottom-left, so with three columns 0 lands in the middle and
        // backspace on the right.
        addView(Space(context))
        addView(key("0") { keyListener?.onDigit(0) })
        addView(key(context.getString(R.string.pairing_key_backspace)) { keyListener?.onBackspace() })
    }

    private fun key(label: String, onClick: () -> Unit) = Button(context).apply {
        text = label
        setOnClickListener { onClick() }
    }
}
