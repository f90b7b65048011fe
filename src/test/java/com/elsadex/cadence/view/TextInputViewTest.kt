/*
 * Mounts a TextInputView in a bare AppCompatActivity and records every visibility change, cancel
 * and submit it reports as strings in events. show opens the view with a config block that sets
 * the title, the starting text and whether empty text is allowed. type and tap then act on its own
 * EditText and buttons, and idle runs the main looper so posted dialogs and clicks take effect.
 * The tests compare the recorded events in order.
 */
package com.elsadex.cadence.view

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elsadex.cadence.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The goal and assessment input overlay: when it asks before discarding, what it saves, when Save is allowed. */
@RunWith(RobolectricTestRunner::class)
class TextInputViewTest {

    private lateinit var input: TextInputView
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        input = TextInputView(activity).apply { visibility = View.GONE }
        activity.setContentView(input)
        // The listener is attached only after the view is hidden and mounted, so each test's
        // events begin with its first show.
        input.visibilityListener = { events += "visible $it" }
    }

    private fun show(text: String = "", allowEmptyText: Boolean = true) = input.show(
        config = { titleRes = R.string.lbl_save; inputText = text; allowEmpty = allowEmptyText },
        onCancel = { events += "cancel" },
        onSubmit = { events += "submit '$it'" }
    )

    private fun type(text: String) = input.findViewById<EditText>(R.id.etTextInput).setText(text)
    private fun tap(id: Int) = input.findViewById<TextView>(id).performClick()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun cancelAsksBeforeDiscardingChangedText() {
        show("Walk daily")
        // After trimming, the text equals the starting text, so Cancel closes at once with no
        // dialog.
        type("  Walk daily ")
        tap(R.id.btnTextInputCancel)
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(listOf("visible true", "cancel", "visible false"), events)

        events.clear()
        show("Walk daily")
        type("Walk")
        tap(R.id.btnTextInputCancel)
        // The discard dialog is posted to the main looper, hence idle before reading it. Until its
        // positive button is tapped, only the opening is recorded.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("visible true"), events)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("visible true", "cancel", "visible false"), events)
    }

    @Test
    fun saveHandsOnTrimmedTextOnlyWhenItChanged() {
        show("abc")
        // " abc def " trims to "abc def", which differs from "abc", so it is submitted. Saving the
        // unchanged "abc" afterwards closes with no submit.
        type(" abc def ")
        tap(R.id.btnTextInputSave)
        show("abc")
        tap(R.id.btnTextInputSave)
        assertEquals(listOf("visible true", "submit 'abc def'", "visible false", "visible true", "visible false"), events)
    }

    @Test
    fun saveNeedsTextWhenEmptyIsNotAllowed() {
        show(allowEmptyText = false)
        val save = input.findViewById<TextView>(R.id.btnTextInputSave)
        assertFalse(save.isEnabled)
        type("Sleep better")
        assertTrue(save.isEnabled)
        // Whitespace-only text counts as empty, so Save is disabled again.
        type("   ")
        assertFalse(save.isEnabled)
    }

    @Test
    fun aMaximumLengthShowsTheCounterAndTheTitleMayBeLeftOut() {
        // With no titleRes and no onCancel, the title stays empty and the counter reads
        // length/max: 10/40 for "Walk daily".
        input.show(config = { maxLength = 40 }, onSubmit = {})
        val counter = input.findViewById<TextView>(R.id.tvTextInputCounter)
        type("Walk daily")
        assertEquals("10/40", counter.text.toString())
        assertEquals("", input.findViewById<TextView>(R.id.tvTextInputTitle).text.toString())
    }
}
