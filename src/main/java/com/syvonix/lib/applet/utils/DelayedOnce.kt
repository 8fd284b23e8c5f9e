package com.syvonix.lib.applet.utils

import android.os.Handler
import android.os.Looper

/**
 * One flag shared by every caller of runOnce, so different actions also block each other during
 * the delay.
 */
@Volatile
private var executed = false

/**
 * A main-looper handler, so the reset runs on the main thread whichever thread calls runOnce.
 */
private val handler by lazy {
    Handler(Looper.getMainLooper())
}

/**
 * Runs [exec] unless it already ran within the last [delay] milliseconds;
 * further calls are ignored until the delay has elapsed.
 */
fun runOnce(
    delay: Long,
    exec: () -> Unit
) {
    // For example, with delay 500, a call made 100 ms after the first one returned is dropped.
    if (!executed) {
        executed = true
        try {
            exec()
        } finally {
            // Reset is posted after exec returns or throws, so the window starts when exec finishes.
            handler.postDelayed({
                executed = false
            }, delay)
        }
    }
}
