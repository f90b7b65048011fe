package com.elsadex.cadence.model.content

/**
 * A learn category; its name titles the category's section.
 */
data class Category(
    val name: String = ""
)
