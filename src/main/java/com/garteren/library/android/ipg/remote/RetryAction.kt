/*
 * Three retry choices; declaration order fixes their ordinals at 0, 1 and 2.
 */
package com.garteren.library.android.ipg.remote

enum class RetryAction {
    SKIP, RETRY, ABORT
}
