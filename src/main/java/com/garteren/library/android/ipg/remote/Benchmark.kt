/*
 * Measures elapsed time between start and log with System.nanoTime, then writes one debug line
 * naming the caller, the truncated duration and either a record count or a failure. Create
 * instances only through start, which stamps the start time.
 */
package com.garteren.library.android.ipg.remote

import android.util.Log
import java.util.concurrent.TimeUnit

class Benchmark private constructor(private val caller: String) {

    private var startNanos: Long = 0L
    private var endNanos: Long = 0L

    companion object {
        fun start(caller: String): Benchmark {
            return Benchmark(caller).also { it.markStart() }
        }
    }

    private fun isMinuteOrMore(elapsedNanos: Long): Boolean =
        TimeUnit.NANOSECONDS.toSeconds(elapsedNanos) > 59

    private fun markStart() {
        startNanos = System.nanoTime()
    }

    private fun markEnd() {
        endNanos = System.nanoTime()
    }

    fun log(resultCount: Int = -1) {
        this.markEnd()

        val elapsed = endNanos - startNanos
        // Units truncate: 125 s becomes "2 min", 59.9 s stays "59 sec".
        val durationText = if (isMinuteOrMore(elapsed)) {
            "${TimeUnit.NANOSECONDS.toMinutes(elapsed)} min"
        } else {
            "${TimeUnit.NANOSECONDS.toSeconds(elapsed)} sec"
        }

        // Any count from 0 up means success; the default -1, or any negative, reports an error.
        val message = if (resultCount > -1) "get $resultCount records" else "fall with error"

        Log.d(
            "==> Benchmark",
            "It took $caller $durationText to $message"
        )
    }
}
