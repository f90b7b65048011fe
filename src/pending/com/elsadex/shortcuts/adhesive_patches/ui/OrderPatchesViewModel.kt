/*
 * Keeps the order-patches screen state in a private MutableStateFlow seeded with
 * OrderPatchesUiState defaults and exposes it read-only as state. resetState sets email back to
 * null and keeps every other field.
 */
package com.elsadex.shortcuts.adhesive_patches.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import patchdata.OrderPatchesApi
import patchdata.OrderPatchesEventBus
import patchdata.OrderPatchesStorage
import patchui.OrderPatchesUiState

class OrderPatchesViewModel(
    private val orderPatchesApi: OrderPatchesApi,
    private val orderPatchesStorage: OrderPatchesStorage,
    private val orderPatchesEventBus: OrderPatchesEventBus
) : ViewModel() {

    private val mutableState = MutableStateFlow(OrderPatchesUiState())
    /**
     * Observers get a read-only view, so the state changes only through this class.
     */
    val state = mutableState.asStateFlow()

    fun resetState() {
        // update applies the copy atomically and retries if another write lands first, so a
        // concurrent change is not lost.
        mutableState.update { it.copy(email = null) }
    }
}
