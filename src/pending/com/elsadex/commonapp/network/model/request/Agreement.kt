/*
 * Pairs a document type with an optional version number that defaults to null.
 */
package com.elsadex.commonapp.network.model.request

import com.elsadex.common.model.DocType

data class Agreement(
    val docType: DocType,
    val versionNumber: String? = null
)
