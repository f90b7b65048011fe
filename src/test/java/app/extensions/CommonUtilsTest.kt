/*
 * Checks ensureScheme on Uri: a scheme outside the expected list, or no scheme at all, becomes the
 * first expected one, while host, path and query stay.
 */
package app.extensions

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The address helpers: a link of another scheme, or of none, takes the expected one and keeps the rest. */
@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {

    @Test
    fun aLinkTakesTheExpectedSchemeAndKeepsItsHostAndQuery() {
        val expected = listOf("https", "http")
        assertEquals("https://example.com/a?b=1", Uri.parse("ftp://example.com/a?b=1").ensureScheme(expected).toString())
        assertEquals("https://example.com/a?b=1", Uri.parse("//example.com/a?b=1").ensureScheme(expected).toString())
        // A scheme already in the list, even the second one, is kept unchanged.
        assertEquals("http://example.com/a", Uri.parse("http://example.com/a").ensureScheme(expected).toString())
    }
}
