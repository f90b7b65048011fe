/*
 * Holds the activation state as a StateFlow and loads legal documents through the repository. A
 * DocType selects which document identifier, taken from a stored LegalDocsResponse, is passed to
 * the repository.
 */
package com.elsadex.commonapp.home.agreements

import analytics.AppAnalytics

import androidx.lifecycle.ViewModel

import com.elsadex.common.model.DocType
import com.elsadex.common.model.LegalDocsResponse

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import preferences.AppPreferences

import repository.CadenceRepository

import state.ActivationState

import usecase.UserDeactivationUseCase

class RequiredAgreementsViewModel @Inject constructor(
    private val cadenceRepository: CadenceRepository,
    private val appAnalytics: AppAnalytics,
    private val appPreferences: AppPreferences,
    private val userDeactivationUseCase: UserDeactivationUseCase,
) : ViewModel() {
    private val _state = MutableStateFlow(ActivationState())
    val state = _state.asStateFlow()

    /**
     * Must be assigned before loadDocument runs; reading it first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var legalDocs: LegalDocsResponse
    var agreements: List<Any>? = null

    /**
     * The when has no else, so the compiler requires it to cover every DocType. Adding a new
     * DocType therefore forces a new branch here.
     */
    private suspend fun loadDocument(type: DocType) =
        cadenceRepository.getDocument(
            when (type) {
                DocType.PRIVACY_POLICY -> legalDocs.privacyPolicy
                DocType.TERMS_OF_USE -> legalDocs.termOfUse
            },
        )
}
