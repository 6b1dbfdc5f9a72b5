package com.quatato.android.orchestration.util

import java.io.Closeable

inline fun <T : Closeable?, C : Closeable?, R> Pair<T, C>.use(block: (T, C) -> R): R {
    var exception: Throwable? = null
    try {
        return block(first, second)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        // On success, second is closed even when closing first fails, and a close failure propagates.
        if (exception == null) {
            try {
                first?.close()
            } finally {
                second?.close()
            }
        } else {
            // Failures while closing are attached to the original failure
            try {
                first?.close()
            } catch (closeException: Throwable) {
                exception.addSuppressed(closeException)
            }
            try {
                second?.close()
            } catch (closeException: Throwable) {
                exception.addSuppressed(closeException)
            }
        }
    }
}
