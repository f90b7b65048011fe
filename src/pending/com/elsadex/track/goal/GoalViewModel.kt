/*
 * Seeds goal state once, at construction, from the key_goal shared preference, which is null when
 * unset, and exposes it read-only.
 */
package com.elsadex.track.goal

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import l6.StorageImpl
import m7.TrackApi
import m7.TrackEventBus
import m7.TrackStorage
import n7.GoalState

internal class GoalViewModel(
    private val trackApi: TrackApi,
    private val trackStorage: TrackStorage,
    private val trackEventBus: TrackEventBus,
) : ViewModel() {
    /**
     * Requires trackStorage to be a StorageImpl; any other TrackStorage makes construction throw
     * ClassCastException.
     */
    private val mutableState = MutableStateFlow(
        GoalState(goal = (trackStorage as StorageImpl).preferences.sharedPreferences.getString("key_goal", null))
    )
    internal val state: StateFlow<GoalState> = mutableState.asStateFlow()
}
