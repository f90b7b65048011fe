/*
 * Wraps a single LearnSection so it can sit in lists as a ListEntry.
 */
package com.elsadex.cadence.viewmodel

import com.elsadex.cadence.model.LearnSection

internal data class MonolithItem(val item: LearnSection) : ListEntry()
