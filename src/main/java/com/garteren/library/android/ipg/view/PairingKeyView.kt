/*
 * Collects a six-digit pairing key in six single-digit fields, taking input either from the
 * fields' own text and hardware delete keys or from the PairingKeyboardView callbacks onDigit and
 * onBackspace. Each field's text watcher runs after any change: a non-empty field gets the filled
 * background, and then either all six values go to the listener or the selection cursor moves to
 * the first empty field. Keyboard callbacks use the isSelected flag as the cursor, while hardware
 * delete uses focus. showErrors and resetAll are called from outside; resetAll undoes the error
 * colouring and message.
 */
package com.garteren.library.android.ipg.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ipg.R
import app.ipg.R.color as ColorResources
import app.ipg.R.drawable as DrawableResources
import app.ipg.R.id as ViewIds

class PairingKeyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), PairingKeyboardView.KeyboardListener {

    interface KeyEnteredListener {
        fun onKeyEntered(key: String)
    }

    private var keyEnteredListener: KeyEnteredListener? = null

    private val textColorNormal = ContextCompat.getColor(context, ColorResources.keyTextNormal)

    private val textColorError = ContextCompat.getColor(context, ColorResources.keyTextError)

    /**
     * Order matters: delete handling steps back by index, and the next-empty search scans from the
     * first field.
     */
    private var inputFields: Array<AppCompatEditText>

    init {
        // Attaching to this layout lets the findViewById calls below and in later methods find the
        // digit fields.
        LayoutInflater.from(context).inflate(R.layout.view_pairing_key, this, true)
        inputFields = arrayOf(
            findViewById(ViewIds.etKeyDigit1),
            findViewById(ViewIds.etKeyDigit2),
            findViewById(ViewIds.etKeyDigit3),
            findViewById(ViewIds.etKeyDigit4),
            findViewById(ViewIds.etKeyDigit5),
            findViewById(ViewIds.etKeyDigit6)
        )
        inputFields.forEachIndexed { index, inputField ->
            inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let {
                        // Clearing a field also fires this watcher, so the empty check keeps a
                        // clear from advancing the cursor or reporting a key.
                        if (it.isNotEmpty()) {
                            markFieldFilled(inputField)
                            inputField.isSelected = false
                            // With five fields filled the trimmed key has length 5, so the
                            // selection moves to the first empty field instead of notifying the
                            // listener.
                            if (isKeyComplete()) {
                                keyEnteredListener?.onKeyEntered(getPairingKey())
                            } else {
                                getNextEmptyField()?.isSelected = true
                            }
                        }
                    }
                }
            })
            inputField.setOnKeyListener(object : OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                    // An empty field at index 2 clears and focuses field 1; an empty first field
                    // does nothing.
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                        if (inputField.text.isNullOrEmpty()) {
                            if (index > 0) {
                                inputFields[index - 1].let {
                                    clearField(it)
                                    it.requestFocus()
                                }
                            }
                        } else {
                            clearField(inputField)
                        }
                    }
                    // Returning false leaves the key event unconsumed, so the EditText still
                    // handles the delete itself.
                    return false
                }
            })
        }
    }

    private fun markFieldFilled(inputField: AppCompatEditText) {
        inputField.setBackgroundResource(ColorResources.keyFieldFilled)
    }

    private fun clearField(inputField: AppCompatEditText) {
        markFieldEmpty(inputField)
        inputField.text?.clear()
        inputField.setTextColor(textColorNormal)
    }

    private fun markFieldEmpty(inputField: AppCompatEditText) {
        inputField.setBackgroundResource(DrawableResources.keyFieldEmpty)
    }

    private fun getNextEmptyField(): AppCompatEditText? {
        // Returns the earliest empty field, not the one after the current field: with fields 1 and
        // 4 empty, field 1 wins.
        return inputFields.firstOrNull { it.text.isNullOrEmpty() }
    }

    private fun getPairingKey(): String {
        // Reads the fields by id rather than from inputFields; trim drops surrounding whitespace
        // before the length check.
        return "${findViewById<AppCompatEditText>(ViewIds.etKeyDigit1).text}${findViewById<AppCompatEditText>(ViewIds.etKeyDigit2).text}${findViewById<AppCompatEditText>(ViewIds.etKeyDigit3).text}${findViewById<AppCompatEditText>(ViewIds.etKeyDigit4).text}${findViewById<AppCompatEditText>(ViewIds.etKeyDigit5).text}${findViewById<AppCompatEditText>(ViewIds.etKeyDigit6).text}".trim()
    }

    private fun getSelectedField(): AppCompatEditText? {
        // The cursor is the isSelected flag, not input focus, so this can differ from the focused
        // field.
        return inputFields.firstOrNull { it.isSelected }
    }

    private fun isKeyComplete(): Boolean {
        return getPairingKey().length == 6
    }

    /**
     * Colours last until clearField restores the normal colour, as resetAll does.
     */
    fun showErrors() {
        for (inputField in inputFields) {
            inputField.setTextColor(textColorError)
        }
        findViewById<TextView>(ViewIds.tvErrorMessage).apply {
            visibility = View.VISIBLE
        }
    }

    fun resetAll() {
        for (inputField in inputFields) {
            clearField(inputField)
        }
        findViewById<TextView>(ViewIds.tvErrorMessage).apply {
            // INVISIBLE hides the message but keeps its layout space.
            visibility = View.INVISIBLE
        }
        findViewById<EditText>(ViewIds.etKeyDigit1).isSelected = true
    }

    /**
     * Works like hardware delete, but it moves the isSelected cursor rather than focus.
     */
    override fun onBackspace() {
        getSelectedField()?.let {
            if (it.text.isNullOrEmpty()) {
                val index = inputFields.indexOf(it)
                if (index > 0) {
                    it.isSelected = false
                    inputFields[index - 1].let { previous ->
                        clearField(previous)
                        previous.isSelected = true
                    }
                }
            } else {
                clearField(it)
            }
        }
    }

    override fun onDigit(digit: Int) {
        // When all six fields are full this does nothing; otherwise the text watcher handles
        // selection and completion.
        getNextEmptyField()?.setText("$digit")
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setKeyEnteredListener(listener: KeyEnteredListener) {
        this.keyEnteredListener = listener
    }
}
