package com.elsadex.cadence.viewmodel

/**
 * Base class for entries in an expandable list
 */
internal sealed class ListEntry
