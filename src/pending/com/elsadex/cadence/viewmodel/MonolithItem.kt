package com.elsadex.cadence.viewmodel

import com.elsadex.cadence.model.LearnSection

/**
 * Data class, so equals and hashCode follow the wrapped item.
 */
data class MonolithItem<T : LearnSection>(val item: T) : ListEntry()
