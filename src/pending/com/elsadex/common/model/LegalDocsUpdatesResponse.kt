/*
 * Flags which legal documents have updates and turns those flags into a set of DocType values.
 */
package com.elsadex.common.model

import com.elsadex.common.model.DocType.PRIVACY_POLICY
import com.elsadex.common.model.DocType.TERMS_OF_USE

data class LegalDocsUpdatesResponse(
    val privacyPolicy: Boolean = false,
    val termsOfUse: Boolean = false
) {

    /**
     * The set is rebuilt on each read. For example, privacyPolicy=true and termsOfUse=false give
     * {PRIVACY_POLICY}, and two false flags give an empty set.
     */
    val legalDocUpdates: Set<DocType>
        get() {
            val docUpdates: MutableSet<DocType> = mutableSetOf()
            if (privacyPolicy) {
                docUpdates.add(PRIVACY_POLICY)
            }
            if (termsOfUse) {
                docUpdates.add(TERMS_OF_USE)
            }
            return docUpdates
        }
}
