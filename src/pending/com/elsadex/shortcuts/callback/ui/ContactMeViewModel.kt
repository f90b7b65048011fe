/*
 * Holds the contact-me screen state in a private MutableStateFlow seeded with ContactMeUiState
 * defaults and exposes it read-only as state. The class takes an api, a storage and an event bus
 * through its constructor.
 */
package com.elsadex.shortcuts.callback.ui

import androidx.lifecycle.ViewModel
import contactdata.ContactMeApi
import contactdata.ContactMeEventBus
import contactdata.ContactMeStorage
import contactui.ContactMeUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ContactMeViewModel(
    private val contactMeApi: ContactMeApi,
    private val contactMeStorage: ContactMeStorage,
    private val contactMeEventBus: ContactMeEventBus
): ViewModel() {

    private val mutableState = MutableStateFlow(ContactMeUiState())
    /**
     * Callers can only read this flow; writes must go through mutableState inside the class.
     */
    val state = mutableState.asStateFlow()

}
