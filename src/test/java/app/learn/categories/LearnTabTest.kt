/*
 * Drives the main screen's Learn tab after a signed-in launcher start, with the test backend
 * serving sections and articles. learnTab offers one hook before the tab is selected and one
 * after, so a test can watch the start's own load or stop the backend before the tab's load. find
 * and tap locate rows by shown text. Every wait goes through runUntil, since loads finish on other
 * threads.
 */
package app.learn.categories

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.BackendTest
import app.nextStarted
import app.runUntil
import app.signedInStart
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.ArticleDetailsActivity
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.activity.SearchActivity
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.viewmodel.LearnViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonPrimitive
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The main screen's Learn tab as the signed-in start reaches it, against the backend's stand-in; a tall screen shows all its sections. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class LearnTabTest : BackendTest() {

    /** Signed in earlier, started from the launcher, then the Learn item tapped: the main screen. */
    private fun learnTab(beforeTab: (MainActivity) -> Unit = {}, beforeLearn: () -> Unit = {}): MainActivity {
        // setup() brings the main screen to resumed before the hook sees it, so the hook can
        // observe loads the start has begun.
        val main = Robolectric.buildActivity(MainActivity::class.java, signedInStart("jordan.lee@example.com", "temp-4417")).setup().get()
        beforeTab(main)
        // Setting selectedItemId selects the tab the way a tap on the item does, running the
        // navigation listener.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.action_learn
        beforeLearn()
        return main
    }

    /** The shown view with [text] under this one, or null. */
    private fun View.find(text: String): View? = when {
        // Hidden views and their subtrees are skipped, so a collapsed section's articles are not
        // found.
        !isShown -> null
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /** Taps the row under this view that shows [text]. */
    private fun View.tap(text: String) {
        var view = find(text)!!
        // Climbs from the text to the nearest ancestor with a click listener, the row itself; the
        // walk fails if no ancestor has one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Null until the tab's layout is in the hierarchy, hence the safe calls inside the waits.
     */
    private val MainActivity.sections: RecyclerView? get() = findViewById<RecyclerView>(R.id.rvLearnCategories)

    @Test
    fun theLearnTabListsTheSectionsAndTheirArticles() {
        val main = learnTab()
        // Waits until all three titles show in the sections list.
        runUntil { listOf("Charging your remote", "Your trial", "Caring for the lead site").all { main.sections?.find(it) != null } }
        // The testimonials list holds exactly one item.
        assertEquals(1, main.findViewById<RecyclerView>(R.id.rvTestimonials).adapter!!.itemCount)
    }

    @Test
    fun aCategoryCollapsesAndExpands() {
        val main = learnTab()
        runUntil { main.sections?.find("Caring for the lead site") != null }
        // Tapping the category header hides its articles, and a second tap shows them again.
        main.sections!!.tap("Your trial")
        runUntil { main.sections?.find("Caring for the lead site") == null }
        main.sections!!.tap("Your trial")
        runUntil { main.sections?.find("Caring for the lead site") != null }
    }

    @Test
    fun theLearnItemIsBadgedAtStartAndAReadArticleMovesToTheEndWithAHint() {
        // The patient's unread articles badge the Learn item before the tab is opened.
        var loads = 0
        // This hook runs before the tab is chosen: it waits for the Learn item's badge, then
        // counts every emission of sections.
        val main = learnTab(beforeTab = {
            runUntil { it.findViewById<View>(R.id.action_learn).findViewById<View>(R.id.imgNotificationBadge).isShown }
            it.getViewModel<LearnViewModel>().sections.observe(it) { loads++ }
        })
        // The start's load, then the tab's own: both have landed before a card opens.
        runUntil { loads == 2 }
        // A lambda, so the list is looked up anew after each change instead of holding a stale
        // view.
        val forYou = { main.findViewById<RecyclerView>(R.id.rvMyArticles) }
        runUntil { forYou()?.find("Your first days of the trial") != null }
        forYou().tap("Your first days of the trial")
        // The tap only records the start; the test builds the details screen from that intent
        // itself.
        val opened = nextStarted()
        val details = Robolectric.buildActivity(ArticleDetailsActivity::class.java, opened).setup().get()
        runUntil { details.findViewById<View>(R.id.tvArticleDetailTitle).find("Your first days of the trial") != null }

        details.finish()
        // Finishing the details screen and handing its result code and data back to the main
        // screen plays the return that marks the article read.
        shadowOf(main).receiveResult(opened, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        // Read, it moves to the end of the section and loses its unread mark.
        runUntil {
            // Only the last child is checked, so the article must sit at the end of the list with
            // its unread mark hidden.
            val last = forYou().getChildAt(forYou().childCount - 1)
            last.find("Your first days of the trial") != null && !last.findViewById<View>(R.id.imgUnread).isShown
        }
        // The hint arrives as a snackbar whose text is the moved-to-end message.
        runUntil { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == main.getString(R.string.msg_article_moved_to_the_end) }
    }

    @Test
    fun aRefreshThatSwapsTheOnlyArticleOfASectionShowsTheNewOne() {
        // Removing index 1 before the start leaves this section with a single article.
        backend.learn("forYou").remove(1)
        val main = learnTab()
        val forYou = { main.findViewById<RecyclerView>(R.id.rvMyArticles) }
        runUntil { forYou()?.find("Your first days of the trial") != null }
        // Replacing that lone entry with another article id, then fetching again, makes the
        // refresh a swap of the only item.
        backend.learn("forYou").set(0, JsonPrimitive("a-202"))
        main.getViewModel<LearnViewModel>().fetchLearnSections()
        runUntil { forYou().find("Walking and light exercise") != null && forYou().find("Your first days of the trial") == null }
        // Advancing the looper a second lets pending main-thread work run, so a hint would have
        // been recorded before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A swap is no move to the end, so no hint of one.
        assertFalse(get<SharedPrefs>().isArticleAnimationShown())
    }

    @Test
    fun theSearchFindsAnArticleByATitleWordOrShowsNoResults() {
        val main = learnTab()
        runUntil { main.sections?.find("Your trial") != null }
        main.findViewById<View>(R.id.tvSearch).performClick()
        // The search screen is built from the intent the tap started.
        val search = Robolectric.buildActivity(SearchActivity::class.java, nextStarted()).setup().get()
        val field = search.findViewById<EditText>(R.id.etSearchQuery)
        val results = search.findViewById<RecyclerView>(R.id.rvSearchResults)

        field.setText("charging")
        runUntil { results.find("Charging your remote") != null }
        // Exactly one article matches the word.
        assertEquals(1, results.adapter!!.itemCount)
        // A word found in no title shows the no-results text and hides the list.
        field.setText("zebra")
        runUntil { search.findViewById<View>(R.id.tvSearchNoResults).isShown && !results.isShown }
    }

    @Test
    fun aFailedLoadIsShownAndItsRetryLoadsTheSections() {
        // The backend stops right after the tab is selected, so the tab's load fails and a
        // snackbar offers a retry.
        val main = learnTab(beforeLearn = { backend.stop() })
        val retry = { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_action) }
        runUntil { retry()?.isShown == true }
        backend.start()
        // With the backend back, the retry fetches the sections again and they show.
        retry().performClick()
        runUntil { main.sections?.find("Charging your remote") != null }
    }
}
