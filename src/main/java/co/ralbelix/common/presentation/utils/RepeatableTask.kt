/*
 * Every run goes through one Runnable on a main-looper Handler, and schedule removes any pending
 * copy before posting, so at most one run is queued. startNow and startWithDelay reset the count
 * through start, and cancel removes the queued run and clears isRunning.
 */
package co.ralbelix.common.presentation.utils

import android.os.Handler
import android.os.Looper

/**
 * Calls its listener every [intervalMillis] on the main thread. With smart polling on, each run waits
 * for [interval] to schedule the next one, so runs never overlap; otherwise it repeats by itself,
 * up to the maximum repeats when one is set, and then reports it has finished.
 */
class RepeatableTask(private val intervalMillis: Long) {

    open class TaskListenerAdapter {
        open fun onTaskUpdate() {}

        open fun onTaskFinished() {}
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: TaskListenerAdapter? = null
    private var smartPolling = false
    private var maxRepeats = 0

    var currentRepeat = 0
        private set

    var isRunning = false
        private set

    private val tick = Runnable {
        listener?.onTaskUpdate()
        currentRepeat++
        when {
            // maxRepeats 0 means no limit. With 3, the third run reports finished and nothing more
            // is scheduled.
            maxRepeats in 1..currentRepeat -> {
                isRunning = false
                listener?.onTaskFinished()
            }
            // With smart polling the task stays running but idle until interval is called.
            !smartPolling -> schedule()
        }
    }

    fun setListener(listener: TaskListenerAdapter) {
        this.listener = listener
    }

    fun setSmartPolling(smartPolling: Boolean) {
        this.smartPolling = smartPolling
    }

    fun setMaxRepeats(maxRepeats: Int) {
        this.maxRepeats = maxRepeats
    }

    fun startNow() {
        start()
        handler.post(tick)
    }

    fun startWithDelay() {
        start()
        schedule()
    }

    /**
     * Schedules the next run of a smart-polling task.
     */
    fun interval() {
        // After cancel or the last repeat, isRunning is false, so a late interval call schedules
        // nothing.
        if (isRunning) schedule()
    }

    fun cancel() {
        handler.removeCallbacks(tick)
        isRunning = false
    }

    private fun start() {
        cancel()
        currentRepeat = 0
        isRunning = true
    }

    private fun schedule() {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, intervalMillis)
    }
}
