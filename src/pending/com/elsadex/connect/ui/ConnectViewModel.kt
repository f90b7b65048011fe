/*
 * Keeps the Connect screen's state in a private mutable flow and exposes it as a read-only
 * StateFlow. The constructor takes concrete implementations but stores each one only under its
 * interface type. In the shown code, clearError is the only state change.
 */
package com.elsadex.connect.ui

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import domain.Repository
import domain.SessionStore
import domain.SettingsStore

import repository.RepositoryImpl

import session.SessionStoreImpl

import settings.SettingsStoreImpl

import uistate.ConnectUiState

/**
 * ViewModel for the Connect feature.
 */
class ConnectViewModel(
    repository: RepositoryImpl,
    sessionStore: SessionStoreImpl,
    settingsStore: SettingsStoreImpl
) : ViewModel() {

    private val repository: Repository = repository
    private val sessionStore: SessionStore = sessionStore
    private val settingsStore: SettingsStore = settingsStore

    private val _uiState = MutableStateFlow(ConnectUiState())
    val uiState: StateFlow<ConnectUiState> = _uiState.asStateFlow()

    fun clearError() {
        // update applies the copy atomically, retrying if needed, so a concurrent change to other
        // fields is not lost.
        _uiState.update { it.copy(error = null) }
    }

}
