/*
 * Keeps the article screen's UI state in a MutableStateFlow that starts with isLoading true, and
 * exposes it read-only through uiStateFlow.
 */
package com.elsadex.learn.ui.article

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import learnapi.DefaultLearnApi
import learndata.LearnApi
import learnrepository.LearnRepository
import articlestate.ArticleUiState

class ArticleViewModel(
    private val articleRepository: LearnRepository,
    api: DefaultLearnApi,
) : ViewModel() {
    /**
     * The concrete DefaultLearnApi passed in is stored under the LearnApi interface type.
     */
    private val api: LearnApi = api
    private val uiState: MutableStateFlow<ArticleUiState> = MutableStateFlow(ArticleUiState(isLoading = true))
    val uiStateFlow : StateFlow<ArticleUiState> = uiState.asStateFlow()

}
