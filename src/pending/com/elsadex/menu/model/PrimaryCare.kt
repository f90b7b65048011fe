/*
 * Value holder for a primary-care location, with every field defaulting to an empty string.
 */
package com.elsadex.menu.model

data class PrimaryCare(
    val name: String = "",
    val address: String = "",
    val city: String = "",
    val state: String = "",
)
