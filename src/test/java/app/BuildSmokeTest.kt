/*
 * Checks under Robolectric that the app's string resources are compiled and readable, using the
 * app name.
 */
package app

import com.elsadex.cadence.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Proves the build: AAR unpacking, aapt resources and Robolectric's resource lookup. */
@RunWith(RobolectricTestRunner::class)
class BuildSmokeTest {

    @Test
    fun appNameComesFromTheResourceTable() {
        val app = RuntimeEnvironment.getApplication()
        // Fails if the resource cannot be found or the app name text changes.
        assertEquals("Cadence", app.getString(R.string.app_name))
    }
}
