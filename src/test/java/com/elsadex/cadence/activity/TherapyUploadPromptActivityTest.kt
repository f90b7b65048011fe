/*
 * Checks that every way out of the therapy upload prompt finishes it with the expected result
 * code: the upload button gives RESULT_OK, while the decline text and the close icon both give
 * RESULT_CANCELED.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.view.View
import com.elsadex.cadence.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TherapyUploadPromptActivityTest {

    /** The result the prompt finishes with once [button] is tapped. */
    private fun resultOf(button: Int): Int {
        // A new prompt is built for each button because each click finishes the activity it was
        // made on.
        val prompt = Robolectric.buildActivity(TherapyUploadPromptActivity::class.java).setup().get()
        prompt.findViewById<View>(button).performClick()
        assertTrue(prompt.isFinishing)
        return shadowOf(prompt).resultCode
    }

    @Test
    fun uploadReturnsOkAndTheOtherWaysOutCancel() {
        assertEquals(Activity.RESULT_OK, resultOf(R.id.txtUploadData))
        assertEquals(Activity.RESULT_CANCELED, resultOf(R.id.txtNoThanks))
        assertEquals(Activity.RESULT_CANCELED, resultOf(R.id.imgClose))
    }
}
