/*
 * Holds the menu screen's UI state, seeded with a fixed version string, and exposes it read-only
 * through uiStateFlow.
 */
package com.elsadex.menu

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import menudata.MenuApi
import menudata.MenuEventBus
import menudata.MenuStorage
import menudata.MenuUiState

class MenuViewModel(
    private val menuApi: MenuApi,
    private val menuEventBus: MenuEventBus,
    private val menuStorage: MenuStorage,
) : ViewModel() {

    private val uiState: MutableStateFlow<MenuUiState> = MutableStateFlow(
        MenuUiState(
            version = "2.0.4",
        )
    )
    val uiStateFlow: StateFlow<MenuUiState> = uiState.asStateFlow()

    fun clearError() {
        // update applies the copy atomically, so only the error field is reset and changes made at
        // the same time to other fields are kept.
        uiState.update { it.copy(error = null) }
    }
}
