/*
 * Declares a sealed base class with no members of its own.
 */
package com.elsadex.cadence.model

sealed class LearnSection
