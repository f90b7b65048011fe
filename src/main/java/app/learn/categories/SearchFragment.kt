/*
 * Drives the article search screen: each edit of the query field is forwarded to the view model,
 * and four LiveData streams from it switch the screen between a results list, a "no results"
 * message, a blank loading state and an error snackbar. Result rows are handed to the adapter,
 * whose click callback logs the choice and opens the article. A tap on the field's trailing icon
 * (left in RTL, right otherwise) clears the text, which in turn sends an empty query. Focus and
 * the soft keyboard are held back until the activity's enter transition ends.
 */
package app.learn.categories

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.Transition
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.extensions.inflate
import app.extensions.isRtl
import app.extensions.launchActivity
import app.extensions.showSoftKeyboard
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.ArticleDetailsActivity
import com.elsadex.cadence.model.content.ArticleSource
import com.elsadex.cadence.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.fragment_search.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchFragment : BaseErrorFragment() {

    private val viewModel: SearchViewModel by viewModel()
    /**
     * Runs for a tapped row: it logs the chosen article, then launches its details with the SEARCH
     * source; if the fragment has no activity, nothing is launched.
     */
    private val adapter = SearchResultsAdapter { article ->
        eventTracker.trackEvent("LearnSearch contentChosen",
                "contentId" to article.id,
                "contentTitle" to article.title)
        activity?.also {
            it.launchActivity(ArticleDetailsActivity.createIntent(it, article, ArticleSource.SEARCH))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        etSearchQuery.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                    Unit

            // Every change is sent to the view model, blank and empty text included, so clearing
            // the field also updates the query; only non-blank terms are logged.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s.toString().also { term ->
                    if (term.isNotBlank()) {
                        eventTracker.trackEvent("LearnSearch triggered", "searchTerm" to term)
                    }
                    viewModel.updateQuery(term)
                }
            }

        })

        val ctx = etSearchQuery.context
        val rtl = ctx.isRtl()
        etSearchQuery.setOnTouchListener { _, event ->
            val iconIndex = if (rtl) 0 else 2
            etSearchQuery.compoundDrawables[iconIndex]?.also {
                if (event.action == MotionEvent.ACTION_UP) {
                    // receives the x-axis coordinate of the touch event and compares
                    // it with the start and end positions of the drawable
                    if (if (rtl) event.x > etSearchQuery.totalPaddingLeft else event.x < etSearchQuery.width - it.bounds.width() - etSearchQuery.compoundPaddingRight) {
                        return@setOnTouchListener false
                    }
                    etSearchQuery.text.clear()
                }
            }
            // Always returns false so the EditText still handles the touch itself, such as placing
            // the cursor.
            return@setOnTouchListener false
        }

        rvSearchResults.adapter = adapter

        viewModel.searchResults.observe(viewLifecycleOwner, Observer { results ->
            if (results != null) {
                dismissErrorSnackbar()
                adapter.submitArticles(results)
                tvSearchNoResults.visibility = View.GONE
                rvSearchResults.visibility = View.VISIBLE
            }
        })

        viewModel.noResults.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                dismissErrorSnackbar()
                tvSearchNoResults.visibility = View.VISIBLE
                rvSearchResults.visibility = View.GONE
            }
        })

        // While loading, both the list and the no-results message are hidden.
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                dismissErrorSnackbar()
                tvSearchNoResults.visibility = View.GONE
                rvSearchResults.visibility = View.GONE
            }
        })

        viewModel.searchError.observe(viewLifecycleOwner, Observer { thrown ->
            if (thrown != null) {
                // The retry action re-sends whatever the field holds now, not necessarily the term
                // that failed.
                showError(thrown, coordinatorLayout) {
                    viewModel.updateQuery(etSearchQuery.text.toString())
                }
            }
        })

        // On older versions only focus is requested, and the keyboard is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().runAfterEnterTransition {
                etSearchQuery.requestFocus()
                etSearchQuery.showSoftKeyboard()
            }
        }
        else {
            etSearchQuery.requestFocus()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container no view is inflated and null is returned.
        return container?.inflate(R.layout.fragment_search)
    }

    // Posts the handler to the fragment's view once the activity's enter transition has ended
    private fun FragmentActivity.runAfterEnterTransition(handler: () -> Unit) {
        // Held in a var so the listener can remove itself once it fires; if the window has no
        // enter transition, the handler never runs.
        var listener: Transition.TransitionListener? = null
        window.enterTransition?.also { transition ->
            listener = object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    window.enterTransition?.removeListener(listener)
                    // The fragment's view may already be gone when the transition ends, and
                    // posting delays the handler until the view's queue runs.
                    view?.also {
                        it.post { handler() }
                    }
                }

                override fun onTransitionCancel(transition: Transition) = Unit
                override fun onTransitionPause(transition: Transition) = Unit
                override fun onTransitionResume(transition: Transition) = Unit
                override fun onTransitionStart(transition: Transition) = Unit
            }
            transition.addListener(listener)
        }
    }

    companion object {
        fun create() = SearchFragment()
    }
}
