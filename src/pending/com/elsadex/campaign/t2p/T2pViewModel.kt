/*
 * Holds the T2P screen state in a ViewModel. It takes concrete repository, session and analytics
 * objects but keeps each only through its interface type. It exposes a read-only T2pUiState stream
 * that starts from a fixed initial value.
 */
package com.elsadex.campaign.t2p

import androidx.lifecycle.ViewModel

import repository.T2pRepositoryImpl

import campaign.T2pAnalytics
import campaign.T2pRepository
import campaign.T2pUiState
import campaign.UserSession

import analytics.AnalyticsTracker

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import session.UserSessionImpl

internal class T2pViewModel(
    repository: T2pRepositoryImpl,
    session: UserSessionImpl,
    analytics: AnalyticsTracker,
) : ViewModel() {

    private val repository: T2pRepository = repository
    private val session: UserSession = session
    /**
     * This assignment compiles only because AnalyticsTracker is a subtype of T2pAnalytics.
     */
    private val analytics: T2pAnalytics = analytics

    private val mutableUiState = MutableStateFlow(T2pUiState(false, null, false, null))
    /**
     * asStateFlow gives collectors a read-only view, so only this class can emit new states.
     */
    val uiState: StateFlow<T2pUiState> = mutableUiState.asStateFlow()
}
