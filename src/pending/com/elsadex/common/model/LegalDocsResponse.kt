/*
 * Holds the privacy policy and terms text together with a list of document metadata.
 */
package com.elsadex.common.model

data class LegalDocsResponse(
    val privacyPolicy: String,
    val termOfUse: String,
    val metadata: List<DocsMetadata>
)
