/*
 * A six-cell digit entry widget that joins the cells into one code and passes it to
 * codeEnteredListener once every cell holds text. Each cell gets a text watcher, a key listener,
 * an editor-action handler and a focus redirect, all reading the shared inputFields array. Typing
 * into a cell clears any error and moves focus to the first empty cell, while delete clears the
 * current cell or, if it is empty, the one before it. Kotlin runs property initializers and init
 * blocks in declaration order, which is why the inflating init block comes before inputFields.
 */
package com.elsadex.cadence.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.elsadex.cadence.R

class DigitCodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val textColorNormal = ContextCompat.getColor(context, R.color.color_on_background)
    private val textColorError = ContextCompat.getColor(context, R.color.orange_red)

    /* The layout must be inflated before the input fields are looked up */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_digit_code_input_view, this, true)
    }

    interface CodeEnteredListener {
        fun onCodeEntered(digitCode: String)
    }

    /**
     * Array order fixes each cell's index, which DigitKeyListener uses to find the previous cell
     * and nextEmptyField uses to scan from the left.
     */
    private val inputFields = arrayOf<AppCompatEditText>(
            findViewById(R.id.etKeyDigit1),
            findViewById(R.id.etKeyDigit2),
            findViewById(R.id.etKeyDigit3),
            findViewById(R.id.etKeyDigit4),
            findViewById(R.id.etKeyDigit5),
            findViewById(R.id.etKeyDigit6)
    )

    var codeEnteredListener: CodeEnteredListener? = null

    init {
        inputFields.forEachIndexed { index, field ->
            field.apply {
                addTextChangedListener(DigitTextWatcher(this, this@DigitCodeInputView))
                setOnKeyListener(DigitKeyListener(this, index, this@DigitCodeInputView))
                setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE && isCodeEntered) {
                        codeEnteredListener?.onCodeEntered(code)
                        true
                    } else {
                        false
                    }
                }

                // Whenever a cell gains focus, focus is sent on to the first empty cell. For
                // example, tapping cell 5 while only cells 1 and 2 are filled moves focus to cell
                // 3. When all cells are full, nextFocus is cell 1, so tapping cell 4 jumps back to
                // cell 1.
                onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
                    val target = nextFocus
                    if (hasFocus && v != target) {
                        target.requestFocus()
                    }
                }
            }
        }
        // Also clears any error left by setError, so the widget starts with normal text colors and
        // the message hidden.
        focusFirstField()
    }

    /** Returns the text of all fields combined together to form the entered digitCode, trimmed */
    private val code: String
        get() {
            val result = StringBuilder()
            inputFields.forEach { field ->
                result.append(field.text)
            }
            // Trimming means blank cells that hold only spaces do not add to the length checked by
            // isCodeEntered.
            return result.toString().trim()
        }

    /** Returns the first field that is empty of all fields */
    private val nextEmptyField: AppCompatEditText?
        get() {
            inputFields.forEach { field ->
                if (field.text.isNullOrEmpty()) {
                    return field
                }
            }
            return null
        }

    /** Returns the first empty field or the first field in the list if all fields contain text */
    private val nextFocus: AppCompatEditText
        get() = nextEmptyField ?: inputFields.first()

    /**
     * For example, five filled cells and one empty cell give a length of 5, so the result is
     * false.
     */
    private val isCodeEntered: Boolean get() = code.length == 6

    private class DigitTextWatcher(private val field: AppCompatEditText, private val view: DigitCodeInputView) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        /**
         * An empty editable, as after clearField or clearAllFields, does nothing here, so clearing
         * never moves focus or notifies the listener.
         */
        override fun afterTextChanged(editable: Editable?) {
            /* Move focus to next empty field, or if all fields are full then notify listeners */
            if (editable?.isNotEmpty() == true) {
                view.setError(null)
                field.isSelected = false
                // Once all six cells are filled, any later change to a cell's text notifies the
                // listener again.
                if (view.isCodeEntered) {
                    view.codeEnteredListener?.onCodeEntered(view.code)
                } else {
                    view.nextEmptyField?.let { nextEmptyField ->
                        nextEmptyField.isSelected = true
                        // This request runs the focus listener, which resolves to this same first
                        // empty cell.
                        nextEmptyField.requestFocus()
                    }
                }
            }
        }
    }

    private class DigitKeyListener(private val field: AppCompatEditText, private val index: Int, private val view: DigitCodeInputView) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            // Only key-down events are handled, and onKey always returns false, so the field still
            // gets its normal handling of the key.
            if (event?.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DEL -> {
                        // If delete is pressed in an empty cell, the previous cell is cleared and
                        // focused. For example, with cells 1 and 2 filled and focus in the empty
                        // cell 3, delete clears cell 2 and moves there. In the first cell nothing
                        // happens.
                        if (field.text.isNullOrEmpty()) {
                            if (index > 0) {
                                val previousField = view.inputFields[index - 1]
                                view.clearField(previousField)
                                previousField.requestFocus()
                            }
                        } else {
                            view.clearField(field)
                        }
                    }
                }
            }
            return false
        }
    }

    private fun clearField(field: AppCompatEditText) {
        // Only this cell's color is reset; the error message text is left as it is.
        field.text?.clear()
        field.setTextColor(textColorNormal)
    }

    fun focusFirstField() {
        setError(null)
        // Looks up the same view as inputFields.first() by id. The focus listener may then
        // redirect focus to the first empty cell.
        findViewById<AppCompatEditText>(R.id.etKeyDigit1).apply {
            isSelected = true
            requestFocus()
        }
    }

    /** Sets error message to the specified message, or clears the error when `null` is supplied */
    fun setError(error: String?) {

        /* Set the color for the field according to error */
        val textColor = if (error != null) {
            textColorError
        } else {
            textColorNormal
        }

        /* Set the error message text */
        findViewById<TextView>(R.id.tvErrorMessage).apply {
            text = error
            visibility = when (error) {
                // GONE, rather than INVISIBLE, keeps the hidden message from taking up layout
                // space.
                null -> GONE
                else -> VISIBLE
            }
        }

        /* Change the color for all fields */
        inputFields.forEach { field ->
            field.setTextColor(textColor)
        }
    }

    fun clearAllFields() {
        inputFields.forEach { field ->
            field.setText("")
        }
        // With every cell now empty, nextFocus resolves to the first cell.
        nextFocus.requestFocus()
    }
}
