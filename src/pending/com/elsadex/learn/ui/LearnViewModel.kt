/*
 * Keeps the learn screen's UI state in a StateFlow that starts out loading. Creating the view
 * model launches a load in viewModelScope. refresh launches a refresh, and each non-empty query
 * launches a search, while an empty query resets the search fields at once.
 */
package com.elsadex.learn.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import learndata.LearnApi
import learndata.LearnStorage
import learnrepository.LearnRepository
import learnapi.DefaultLearnApi
import learnstate.LearnUiState
import learnstorage.DefaultLearnStorage

class LearnViewModel(
    private val learnRepository: LearnRepository,
    learnApi: DefaultLearnApi,
    learnStorage: DefaultLearnStorage,
) : ViewModel() {
    // Held through their interfaces, injected as the concrete implementations.
    private val learnApi: LearnApi = learnApi
    private val learnStorage: LearnStorage = learnStorage
    /**
     * Starts with isLoading true and the no-network notice hidden, so the screen shows progress
     * until loading changes it.
     */
    private val uiState: MutableStateFlow<LearnUiState> = MutableStateFlow(LearnUiState( isLoading = true, showNoNetwork = false))
    val uiStateFlow: StateFlow<LearnUiState> = uiState.asStateFlow()

    init {
        viewModelScope.launch {
            loadLearn()
        }
    }

    fun updateQuery(value: String) {
        // An empty query clears results, the searching flag and the error at once, without
        // launching a coroutine.
        if (value.isEmpty()) {
            uiState.update { st ->
                st.copy(query = "", searchResults = emptyList(), isSearching = false, error = null)
            }
        } else {
            // Each non-empty query gets its own coroutine, and nothing here cancels an earlier
            // search.
            viewModelScope.launch {
                searchLearn(value)
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            refreshLearn()
        }
    }

    private suspend fun loadLearn() {
    }

    private suspend fun refreshLearn() {
    }

    private suspend fun searchLearn(query: String) {
    }
}
