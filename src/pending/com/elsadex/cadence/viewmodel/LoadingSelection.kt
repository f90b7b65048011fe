/*
 * Singleton SelectionState with no fields; every reference is the same instance.
 */
package com.elsadex.cadence.viewmodel

object LoadingSelection : SelectionState()
