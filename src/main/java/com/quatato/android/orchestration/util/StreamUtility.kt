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
        // On success, a failure closing first skips closing second and propagates.
        if (exception == null) {
            first?.close()
            second?.close()
        } else {
            // Failures while closing are attached to the original failure
            try {
                first?.close()
                second?.close()
            } catch (closeException: Throwable) {
                // Only the first close failure is recorded; if first fails, second is not closed.
                exception.addSuppressed(closeException)
            }
        }
    }
}
