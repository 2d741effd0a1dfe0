/*
 * Each start posts a new delayed run on the main looper. Nothing removes it, so calling start
 * twice runs the listener twice.
 */
package co.ralbelix.common.presentation.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs its listener once on the main thread after a delay.
 */
class FutureTask(private val listener: OnTaskRunListener) {

    interface OnTaskRunListener {
        fun onTaskRun()
    }

    fun start(delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed({ listener.onTaskRun() }, delayMillis)
    }
}
