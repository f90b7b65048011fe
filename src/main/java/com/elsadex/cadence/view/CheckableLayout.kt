/*
 * A toggleable LinearLayout with a single change callback; its checked state lives only in this
 * field.
 */
package com.elsadex.cadence.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A box that a tap checks or unchecks, as one option of a level choice. Its listener hears every
 * setChecked, so the holder can style the box and its Save button from one place.
 */
class CheckableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var checked = false
    /**
     * There is only one listener; setting another replaces it.
     */
    private var listener: ((Boolean) -> Unit)? = null

    init {
        setOnClickListener { setChecked(!checked) }
    }

    fun isChecked(): Boolean = checked

    /**
     * The listener fires on every call, even when the state does not change and when the call
     * comes from code, so it must tolerate repeats.
     */
    fun setChecked(isChecked: Boolean) {
        checked = isChecked
        listener?.invoke(isChecked)
    }

    /**
     * The listener is not called with the current state when it is attached.
     */
    fun setCheckedChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }
}
