/*
 * Four scan outcomes; declaration order fixes their ordinals at 0 to 3.
 */
package com.garteren.library.android.ipg.remote

enum class ScanStatus { REMOTE_NOT_FOUND, REMOTE_FOUND, INCORRECT_PIN, SUCCESS }
