/*
 * Fetches legal-document metadata from the remote menu service, caches it in the menu storage, and
 * reports loading and error status through a StateFlow. Selecting terms of use or the privacy
 * policy reads that document's latest version from the cached response, so the fetch must finish
 * first or the version is an empty string. The injected api, storage and event bus are cast to
 * concrete types.
 */
package com.elsadex.menu.legal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsadex.common.model.DocType
import com.elsadex.common.model.LegalDocsResponse
import menuremote.RemoteMenuApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.net.UnknownHostException
import menuimpl.LegalDocsStorage
import menuimpl.LegalErrorBus
import menudata.MenuApi
import menudata.MenuEventBus
import menudata.MenuStorage
import legalstate.ErrorType
import legalstate.LegalInformationUiState
import legalstate.DocLink

class LegalInformationViewModel(
    private val menuApi: MenuApi,
    private val menuEventBus: MenuEventBus,
    private val menuStorage: MenuStorage,
) : ViewModel() {

    private val uiState: MutableStateFlow<LegalInformationUiState> = MutableStateFlow(LegalInformationUiState())
    val uiStateFlow : StateFlow<LegalInformationUiState> = uiState.asStateFlow()

    suspend fun fetchLegalDocs() {
        try {
            // Loading is shown before the network call, and both the success path and the failure
            // path clear it afterwards.
            uiState.update { state -> state.copy(isLoading = true) }

            // Any failure here, including a failed cast, goes to the catch block, and the cached
            // docs keep their previous value.
            val response: LegalDocsResponse = (menuApi as RemoteMenuApi).service.getLegalDocs()
            (menuStorage as LegalDocsStorage).legalDocs = response

            uiState.update { it.copy(isLoading = false) }
        } catch (exception: Throwable) {
            (menuEventBus as LegalErrorBus).logger.logException(exception, Thread.currentThread().stackTrace)

            // UnknownHostException, which is raised when a host name cannot be resolved (for
            // example while offline), maps to NoNetworkConnection. Every other throwable maps to
            // GenericError.
            val error = when (exception) {
                is UnknownHostException -> ErrorType.NoNetworkConnection
                else -> ErrorType.GenericError
            }

            uiState.update { it.copy(isLoading = false, error = error) }
        }
    }

    fun onDocumentSelected(docType: DocType) {
        // Only these two document types change state: each stores a link with its latest version
        // and clears openedDocument. Other types are ignored.
        when (docType) {
            DocType.TERMS_OF_USE ->
                uiState.update { it.copy(termsOfUse = DocLink(version = getLatestVersion(DocType.TERMS_OF_USE)), openedDocument = null) }
            DocType.PRIVACY_POLICY ->
                uiState.update { it.copy(privacyPolicy = DocLink(version = getLatestVersion(DocType.PRIVACY_POLICY)), openedDocument = null) }
            else -> {}
        }
    }

    fun getLatestVersion(type: DocType): String {
        val availableDocs = (menuStorage as LegalDocsStorage).legalDocs
        // Metadata is matched by the enum constant's name, for example TERMS_OF_USE. No cached
        // docs, no metadata or no match all give an empty string.
        return availableDocs?.metadata?.find { it.name == type.name }?.latestVersion ?: ""
    }

    /**
     * Returns the Job so the caller can wait for or cancel the display.
     */
    fun openDocument(docType: DocType): Job = viewModelScope.launch { showDocument(docType) }

    private suspend fun showDocument(docType: DocType) {
    }
}
