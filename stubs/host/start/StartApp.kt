// The host's start runner: it plays the device and the launcher under Robolectric. It starts the
// backend's stand-in, launches the app's first activity as the launcher does, follows every activity
// the app starts, and for each screen prints its visible text and saves a PNG of it under
// target/screens/. Its name does not end in Test, so `mvn test` leaves it out; run it with
//     mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// System properties: start.activity (the activity to launch), start.user and start.password (sign
// in first), start.log (print the app's Log output), start.tap (texts to tap, comma-separated: each
// in turn, once a screen shows it).
package start

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import app.cadence.service.CadenceServiceWrapper
import backend.BackendStandIn
import com.elsadex.cadence.util.SharedPrefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pdf.PdfiumStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-normal-long-notround-port-xhdpi", shadows = [PdfiumStandIn::class])
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()
    private val screensDir = File("target/screens")
    private val crash = AtomicReference<Throwable>()
    private var shots = 0
    private var lastToast: Any? = null
    private val taps = System.getProperty("start.tap").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()

    @Test
    fun start() {
        if (System.getProperty("start.log") != null) ShadowLog.stream = System.out
        screensDir.deleteRecursively()
        screensDir.mkdirs()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // A crash on a background thread is kept here and rethrown as a test failure, whereas on a
        // device it ends the app's process.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash.compareAndSet(null, e) }
        val backend = BackendStandIn().start()
        try {
            System.getProperty("start.user")?.let { login ->
                signIn(login, System.getProperty("start.password").orEmpty()) { prefs, service -> prefs.savePatientInfo(service.getPatient()) }
            }
            var intent: Intent? = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, System.getProperty("start.activity", SPLASH))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            var previous: ActivityController<out Activity>? = null
            var screens = 0
            // A device has no such limit: after eight screens the runner stops following
            // activities.
            while (intent != null && screens++ < MAX_SCREENS) {
                val name = intent.component?.className
                // An intent with no component class counts as leaving the app, whereas a device
                // resolves implicit intents, possibly to one of the app's own activities.
                if (name == null) {
                    println("== leaves the app: $intent")
                    return
                }
                // Keeps the device's order: the old activity pauses, the new one is created and
                // resumed, and then the old one stops, being destroyed only if it finishes.
                previous?.pause()
                val controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup()
                previous?.stop()
                if (previous?.get()?.isFinishing == true) previous.destroy()
                previous = controller
                intent = follow(controller.get())
            }
            if (intent != null) println("== stopped after $MAX_SCREENS screens; next: $intent")
        } finally {
            backend.stop()
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** Runs the app on [activity] until it starts another activity (returned), ends or stays still. */
    private fun follow(activity: Activity): Intent? {
        var shown: List<String>? = null
        var stillMs = 0L
        var totalMs = 0L
        while (stillMs < STILL_MS && totalMs < SCREEN_MS) {
            val texts = texts(activity)
            if (texts != shown) {
                report(activity, texts)
                shown = texts
                stillMs = 0
            }
            if (stillMs >= TAP_AFTER_MS && tap(activity)) stillMs = 0
            ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let {
                lastToast = it
                println("   toast: ${ShadowToast.getTextOfLatestToast()}")
            }
            shadowOf(app).nextStartedActivity?.let { return it }
            if (activity.isFinishing || activity.isDestroyed) {
                println("== ${activity.javaClass.name} finished")
                return null
            }
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS)
            // Unlike the main looper, background threads run on real time, so each step also waits
            // that long.
            Thread.sleep(STEP_MS) // background threads (OkHttp, coroutines) get real time too
            shadowOf(Looper.getMainLooper()).idle()
            crash.get()?.let { throw AssertionError("the app crashed on a background thread", it) }
            stillMs += STEP_MS
            totalMs += STEP_MS
        }
        return shadowOf(app).nextStartedActivity
    }

    /** Taps the next of [taps] if the activity shows it: the clickable view that holds that text. */
    private fun tap(activity: Activity): Boolean {
        val text = taps.firstOrNull() ?: return false
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text?.toString()?.trim() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var target = find(activity.window.decorView) ?: return false
        while (!target.isClickable) target = target.parent as? View ?: return false
        taps.removeAt(0)
        println("   tap: $text")
        return target.performClick()
    }

    private fun dialogs(activity: Activity): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && it.context.activity() === activity }

    /** The visible texts of the activity's window, then of each showing dialog. */
    private fun texts(activity: Activity): List<String> {
        val texts = windowTexts(activity.window.decorView)
        dialogs(activity).forEach { texts += "-- dialog --"; texts += windowTexts(it.window!!.decorView) }
        return texts
    }

    /** Every shown TextView of a window (buttons in brackets, hints of empty fields in angle brackets), top to bottom, left to right. */
    private fun windowTexts(root: View): MutableList<String> {
        val found = mutableListOf<Pair<Rect, String>>()
        fun walk(view: View) {
            val rect = Rect()
            if (!view.isShown || !view.getGlobalVisibleRect(rect)) return
            if (view is TextView) {
                val text = view.text?.toString()?.trim().orEmpty()
                val hint = view.hint?.toString()?.trim().orEmpty()
                when {
                    view is CompoundButton -> "[${if (view.isChecked) "x" else " "}] $text"
                    view is Button -> "[$text]"
                    text.isNotEmpty() -> text
                    hint.isNotEmpty() -> "<$hint>"
                    else -> null
                }?.let { found += rect to it.replace('\n', ' ') }
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return found.sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second }.toMutableList()
    }

    /** Prints the screen's block and saves its picture: the window, dimmed under any showing dialog. */
    private fun report(activity: Activity, texts: List<String>) {
        val name = activity.javaClass.simpleName
        val decor = activity.window.decorView
        val file = File(screensDir, "%02d-%s.png".format(++shots, name))
        println("== ${activity.javaClass.name}")
        texts.ifEmpty { listOf("(no text)") }.forEach { println("   $it") }
        if (decor.width == 0 || decor.height == 0) return println("   (no window drawn)")
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialogs(activity).forEach {
            val view = it.window!!.decorView
            canvas.drawColor(Color.argb(0x99, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> ${file.path}")
    }

    private tailrec fun Context.activity(): Activity? =
        if (this is Activity) this else (this as? ContextWrapper)?.baseContext?.activity()

    private companion object {
        const val SPLASH = "com.elsadex.cadence.activity.SplashActivity"
        const val MAX_SCREENS = 8
        const val STEP_MS = 100L
        const val STILL_MS = 3_000L
        /** How long a screen stays still before it is tapped. */
        const val TAP_AFTER_MS = 1_000L
        const val SCREEN_MS = 60_000L
    }
}

/**
 * Signs [login] in through the app's own service and data store, leaving what a finished onboarding
 * leaves: credentials, token, user, the account marked activated, and what [then] stores besides.
 */
fun signIn(login: String, password: String, then: suspend (SharedPrefs, CadenceServiceWrapper) -> Unit = { _, _ -> }) = runBlocking {
    val prefs = GlobalContext.get().koin.get<SharedPrefs>()
    val service = GlobalContext.get().koin.get<CadenceServiceWrapper>()
    prefs.saveCredentials(login, password)
    val token = service.loginWithPassword(login, password)
    prefs.saveToken(token)
    prefs.saveUser(service.getUser())
    // The token is kept per user, so it goes again under the user just saved.
    prefs.saveToken(token)
    prefs.setUserAuthenticated(true)
    then(prefs, service)
}
