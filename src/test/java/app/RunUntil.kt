/*
 * Shared test helpers that run the Robolectric main looper until a condition holds, take the next
 * started activity, build the signed-in launcher start and give each test a new test backend.
 * Tests wait only through runUntil, so its ten-second limit bounds every wait.
 */
package app

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.cadence.service.CadenceServiceWrapper
import backend.BackendStandIn
import com.elsadex.cadence.activity.SplashActivity
import com.elsadex.cadence.util.SharedPrefs
import java.time.Duration
import org.koin.core.KoinComponent
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.signIn

/** Runs the main looper, and lets the network threads answer, until [done] holds. */
fun runUntil(done: () -> Boolean) {
    // Measured in real time, not looper time; a condition that never holds fails with "timed out"
    // after about ten seconds.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each round runs queued main-looper work and moves its clock on by 100 ms, then sleeps 10
        // ms of real time so other threads can deliver results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}

/** The next activity the app starts, once it does. */
fun nextStarted(): Intent {
    var started: Intent? = null
    // nextStartedActivity removes the intent it returns, so each call waits for a start not yet
    // taken by an earlier one.
    runUntil { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
    return started!!
}

/** The patient [login] signed in earlier, then the app started from the launcher: what the splash opens. */
fun signedInStart(login: String, password: String, signedIn: suspend (SharedPrefs, CadenceServiceWrapper) -> Unit = { _, _ -> }): Intent {
    signIn(login, password, signedIn)
    // setup() takes the splash through create, start and resume, and the screen it starts is the
    // intent returned here.
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    return nextStarted()
}

/** A test against the backend's stand-in, started afresh before each test and stopped after it. */
abstract class BackendTest : KoinComponent {
    protected lateinit var backend: BackendStandIn
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // start() returns the started backend, so each test holds its own instance and stopBackend
        // stops that one.
        backend = BackendStandIn().start()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }
}
