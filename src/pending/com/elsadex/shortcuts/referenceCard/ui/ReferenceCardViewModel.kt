/*
 * Holds the reference card screen's state in a private MutableStateFlow, exposed read-only through
 * state, so only this class's methods can change it.
 */
package com.elsadex.shortcuts.referenceCard.ui

import androidx.lifecycle.ViewModel
import i7.ReferenceCardDataSource
import i7.ReferenceCardPreferences
import i7.ReferenceCardSettings
import j7.ReferenceCardState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class ReferenceCardViewModel(
    private val dataSource: ReferenceCardDataSource,
    private val settings: ReferenceCardSettings,
    private val preferences: ReferenceCardPreferences,
) : ViewModel() {
    private val mutableState = MutableStateFlow(ReferenceCardState())
    internal val state: StateFlow<ReferenceCardState> = mutableState.asStateFlow()

    /**
     * Clears only the error field and keeps every other field of the current state as it is.
     */
    internal fun resetCardState() {
        mutableState.update {
            it.copy(error = null)
        }
    }
}
