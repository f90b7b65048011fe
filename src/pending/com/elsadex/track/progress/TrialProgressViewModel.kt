/*
 * Holds trial progress state for the UI, starting from a default state, alongside handles to the
 * track API, storage and event bus.
 */
package com.elsadex.track.progress

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import tracking.TrackApi
import tracking.TrackEventBus
import tracking.TrackStorage

import trialprogress.TrialProgressState

class TrialProgressViewModel(
    val trackApi: TrackApi,
    val trackStorage: TrackStorage,
    val trackEventBus: TrackEventBus
) : ViewModel() {

    val progressState = MutableStateFlow(TrialProgressState())
    /**
     * Read-only view for observers, while writes go through progressState.
     */
    val progress = progressState.asStateFlow()
}
