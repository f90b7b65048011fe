/*
 * Holds one card's header, title, body, footer contact fields and three image strings, all
 * required and read-only.
 */
package com.elsadex.shortcuts.referenceCard.model

data class MriCard(
    val body: String,
    val footer: String,
    val footerPhone: String,
    val footerPhoneLabel: String,
    val footerUrl: String,
    val header: String,
    val img: String,
    val img2x: String,
    val img3x: String,
    val title: String
)
