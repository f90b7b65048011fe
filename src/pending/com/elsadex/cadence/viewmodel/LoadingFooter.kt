/*
 * A data-free singleton SelectionState, and every reference shares one LoadingFooter.
 */
package com.elsadex.cadence.viewmodel

object LoadingFooter : SelectionState()
