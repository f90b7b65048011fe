/*
 * Sealed root of the selection states, such as LoadingSelection and NoSelection.
 */
package com.elsadex.cadence.viewmodel

sealed class SelectionState
