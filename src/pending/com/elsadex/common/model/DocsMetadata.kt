/*
 * Pairs a legal document's name with its latest version string.
 */
package com.elsadex.common.model

data class DocsMetadata(
    val name: String,
    val latestVersion: String
)
