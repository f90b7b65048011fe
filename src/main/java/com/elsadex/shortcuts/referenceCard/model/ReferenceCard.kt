/*
 * Carries a card's footer text, footer phone and footer title as three required, read-only
 * strings.
 */
package com.elsadex.shortcuts.referenceCard.model

data class ReferenceCard(
    val footer: String,
    val footerPhone: String,
    val footerTitle: String
)
