/*
 * Every call of updateQuery cancels the job of the call before, so a reply to an older query can
 * no longer reach the LiveData; the new job is kept in search for the next call.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.launchWithErrorHandler
import com.elsadex.cadence.model.content.Article
import com.elsadex.cadence.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * The learn search: each query the patient types is sent to the backend, and only the latest
 * query's answer is shown.
 */
open class SearchViewModel(
    private val cadenceService: CadenceServiceWrapper,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : BaseViewModel2(mainDispatcher) {
    private val searchResultsData = MutableLiveData<List<Article>>()
    private val noResultsData = SingleLiveEvent<Unit>()
    private val loadingData = SingleLiveEvent<Unit>()
    private val searchErrorData = SingleLiveEvent<Throwable>()
    private var search: Job? = null

    open val searchResults: LiveData<List<Article>> get() = searchResultsData
    open val noResults: LiveData<Unit> get() = noResultsData
    open val loading: LiveData<Unit> get() = loadingData
    open val searchError: LiveData<Throwable> get() = searchErrorData

    /** A blank query clears the results; any other replaces the search still running. */
    open fun updateQuery(query: String) {
        // Cancelled even for a blank query, so clearing the field also stops a search in flight.
        search?.cancel()
        if (query.isBlank()) {
            searchResultsData.value = emptyList()
            return
        }
        // Fired once as a search starts; a blank query fires nothing.
        loadingData.value = Unit
        search = launchWithErrorHandler(error = { searchErrorData.value = it }) {
            val found = cadenceService.search(query.trim()).items
            // An empty answer fires noResults and leaves searchResults as it was; otherwise the
            // results for the trimmed query replace the list.
            if (found.isEmpty()) noResultsData.value = Unit else searchResultsData.value = found
        }
    }
}
