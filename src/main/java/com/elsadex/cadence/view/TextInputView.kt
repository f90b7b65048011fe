/*
 * Shows a bottom-sheet style text editor that a caller opens with show, configuring title, hint,
 * filters, counter and buttons through a Styling block. show stores the submit and cancel
 * callbacks and the initial text, then registers the view as its own TextWatcher so onTextChanged
 * can update the length counter and the save button. The cancel button, the back key and the
 * editor losing focus while visible all go through requestCancel, which asks for confirmation only
 * when the text changed. Saving and cancelling both end in reset, which hides the view, clears the
 * callbacks and detaches the watcher.
 */
package com.elsadex.cadence.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.hideSoftKeyboard
import app.extensions.inflate
import app.extensions.messageRes
import app.extensions.negativeButton
import app.extensions.positiveButton
import app.extensions.showCadenceAlertDialog
import app.extensions.showSoftKeyboard
import app.extensions.titleRes
import app.ui.util.getColorCompat
import com.elsadex.cadence.R

/**
 * This class is used to provide a basic text input view, which can contain:
 * - A title
 * - A simple text input view
 */
class TextInputView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
        TextWatcher {

    /**
     * Holds the settings applied by [show]; it is configured through the builder block passed to it.
     */
    inner class Styling(
            var inputText: CharSequence = "",
            var inputHint: CharSequence = "",
            var inputFilters: Array<InputFilter> = arrayOf(),
            var textSize: Int = R.dimen.text_size_h7,
            var allowEmpty: Boolean = true,
            var maxLength: Int = -1,
            var titleRes: Int = -1,
            var titleColor: Int = R.color.blue_gray,
            var titleSize: Int = R.dimen.text_size_h5,
            var subtitleRes: Int = -1,
            @StringRes var cancelRes: Int = R.string.cancel
    )

    /**
     * Only drives the counter label; -1 hides it. No length limit is enforced here unless the
     * caller passes one in inputFilters.
     */
    private var maxLength: Int = -1
    private var onCancelledCallback: (() -> Unit)? = null
    private var onSavedCallback: ((String) -> Unit)? = null
    private var initialText: String = ""
    /**
     * When false, the save button is enabled only while the text is not blank.
     */
    private var saveEmpty = true

    init {
        inflate(R.layout.view_text_input, true)
        // Losing focus counts as a cancel request only while the view is shown, so focus changes
        // while hidden are ignored.
        findViewById<EditText>(R.id.etTextInput).setOnFocusChangeListener { _, hasFocus: Boolean ->
            if (visibility == View.VISIBLE && !hasFocus) {
                requestCancel()
            }
        }
        // Posted to the message queue so the keyboard is hidden after construction finishes rather
        // than during it.
        post { hideSoftKeyboard() }
    }

    private fun requestCancel() {
        // The callback runs before reset because reset nulls onCancelledCallback.
        val discard = {
            findViewById<TextView>(R.id.btnTextInputCancel).isEnabled = false
            onCancelledCallback?.invoke()
            reset()
        }
        val currentText = findViewById<EditText>(R.id.etTextInput).text.toString().trim()
        // Ask for confirmation only when the text was changed
        if (currentText != initialText.trim()) {
            context.showCadenceAlertDialog {
                titleRes { R.string.lbl_discard_changes }
                messageRes { R.string.lbl_lose_text_changes }
                negativeButton(R.string.lbl_no)
                // discard runs only on confirmation; the negative button leaves the editor open
                // with its text.
                positiveButton(R.string.lbl_discard, discard)
            }
        } else {
            discard.invoke()
        }
    }

    private fun reset() {
        // Detaching here keeps the next show from registering this watcher a second time.
        findViewById<EditText>(R.id.etTextInput).removeTextChangedListener(this)
        hideSoftKeyboard()
        visibility = View.GONE
        onSavedCallback = null
        onCancelledCallback = null
        initialText = ""
        saveEmpty = true
    }

    private fun save() {
        val etInput = findViewById<EditText>(R.id.etTextInput)
        // This comparison is untrimmed: initial "Run" and current " Run" fire the callback with
        // "Run". Unchanged text skips the callback but still closes the view.
        if (etInput.text.toString() != initialText)
            onSavedCallback?.invoke(etInput.text.toString().trim())
        reset()
    }

    // (!) Intercept the back button key press, so we can remove the text input view: (!)
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean =
            if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK && visibility == View.VISIBLE) {
                requestCancel()
                true
            } else {
                super.dispatchKeyEventPreIme(event)
            }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    @SuppressLint("SetTextI18n")
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (maxLength != -1) {
            // With 12 characters and maxLength 40 the label reads "12/40".
            findViewById<TextView>(R.id.tvTextInputCounter).text = "${s.length}/$maxLength"
        }
        // isBlank makes whitespace-only text disable save.
        if (!saveEmpty) findViewById<Button>(R.id.btnTextInputSave).isEnabled = !s.isBlank()
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Fires on every change, including the hide in reset and the show at the end of show.
        visibilityListener?.invoke(visibility == View.VISIBLE)
    }
    var visibilityListener: ((isVisible: Boolean) -> Unit)? = null

    @SuppressLint("PrivateResource", "SetTextI18n")
    fun show(
            config: Styling.() -> Unit,
            onCancel: (() -> Unit)? = null,
            onSubmit: (String) -> Unit
    ) {
        onSavedCallback = onSubmit
        onCancelledCallback = onCancel

        Styling().apply(config).also {
            initialText = it.inputText.toString()
            saveEmpty = it.allowEmpty
            if (!saveEmpty) findViewById<Button>(R.id.btnTextInputSave).isEnabled = it.inputText.isNotEmpty()

            findViewById<TextView>(R.id.tvTextInputTitle).also { tv ->
                if (it.titleRes != -1) tv.setText(it.titleRes) else tv.text = ""
                tv.setTextColor(tv.context.getColorCompat(it.titleColor))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.resources.getDimension(it.titleSize))
            }

            findViewById<Button>(R.id.btnTextInputSave).also { button ->
                button.isEnabled = saveEmpty || it.inputText.isNotEmpty()
                button.setOnClickListener {
                    // Disabled before save so a second tap cannot run save again; the next show
                    // re-enables it.
                    button.isEnabled = false
                    save()
                }
            }

            findViewById<TextView>(R.id.btnTextInputCancel).also { textView ->
                textView.isEnabled = true
                textView.setText(it.cancelRes)
                textView.setOnClickListener {
                    requestCancel()
                }
            }

            findViewById<EditText>(R.id.etTextInput).also { et ->
                et.requestFocus()
                et.showSoftKeyboard()
                et.hint = it.inputHint
                // Replaces the whole filter array; the default empty array removes any earlier
                // filters.
                et.filters = it.inputFilters
                et.setTextSize(TypedValue.COMPLEX_UNIT_PX, et.resources.getDimension(it.textSize))
                // Text is set before the watcher is attached, so this programmatic change does not
                // reach onTextChanged.
                et.setText(it.inputText)
                // Places the caret after the last character.
                et.setSelection(et.text.length)
                et.addTextChangedListener(this)
                maxLength = it.maxLength
            }
            findViewById<TextView>(R.id.tvTextInputCounter).also { tv ->
                if (maxLength != -1) {
                    // The counter starts from the initial text, e.g. "Run" with maxLength 20 shows
                    // "3/20".
                    tv.text = "${initialText.length}/$maxLength"
                    tv.visibility = View.VISIBLE
                } else {
                    tv.visibility = View.GONE
                }
            }
            findViewById<TextView>(R.id.tvTextInputSubtitle).also { tv ->
                if (it.subtitleRes != -1) {
                    tv.setText(it.subtitleRes)
                    tv.visibility = View.VISIBLE
                } else {
                    tv.visibility = View.GONE
                }
            }
        }
        // Set last, after all views are configured, so visibilityListener sees a fully prepared
        // editor and focus loss starts counting as cancel.
        visibility = View.VISIBLE
        animation = AnimationUtils.loadAnimation(context, R.anim.design_bottom_sheet_slide_in)
    }
}
