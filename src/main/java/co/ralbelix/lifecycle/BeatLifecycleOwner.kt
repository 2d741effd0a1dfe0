/*
 * Builds one app-wide lifecycle out of per-activity callbacks, which others observe through
 * getLifecycle. Counts of created and resumed activities drive a LifecycleRegistry. init must run
 * first: it moves the registry to CREATED and registers the adapter. ON_START follows the first
 * created activity and ON_RESUME the first resumed one. ON_PAUSE waits TIMEOUT_MS after the last
 * pause, so a quick switch between activities sends nothing. ON_STOP follows only once no activity
 * is created and a pause has been sent.
 */
package co.ralbelix.lifecycle

import android.app.Application
import android.content.Context
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

internal object BeatLifecycleOwner : LifecycleOwner {
    private const val TIMEOUT_MS = 700L
    private var createdCounter = 0
    private var resumedCounter = 0
    /**
     * Both flags start true, so the first created and resumed activities dispatch ON_START and
     * ON_RESUME.
     */
    private var pauseSent = true
    private var destroySent = true
    /**
     * Handler() binds to the looper of the thread that first touches it, which here is whichever
     * thread delivers the activity callbacks.
     */
    private val handler: Handler by lazy { Handler() }
    private val registry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = registry
    private val delayedPauseRunnable = Runnable {
        dispatchPauseIfNeeded()
        dispatchStopIfNeeded()
    }

    private fun activityCreated() {
        createdCounter++
        if (createdCounter == 1 && destroySent) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            destroySent = false
        }
    }

    private fun activityResumed() {
        resumedCounter++
        if (resumedCounter == 1) {
            if (pauseSent) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                pauseSent = false
            } else {
                // A resume within TIMEOUT_MS cancels the pending pause. For example, A pauses
                // (counter 0, runnable posted) and B resumes 200 ms later (counter 1, pauseSent
                // still false), so the runnable is removed.
                handler.removeCallbacks(delayedPauseRunnable)
            }
        }
    }

    private fun activityPaused() {
        resumedCounter--
        if (resumedCounter == 0) {
            handler.postDelayed(delayedPauseRunnable, TIMEOUT_MS)
        }
    }

    private fun activityDestroyed() {
        createdCounter--
        dispatchStopIfNeeded()
    }

    private fun dispatchPauseIfNeeded() {
        if (resumedCounter == 0) {
            pauseSent = true
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }
    }

    private fun dispatchStopIfNeeded() {
        // Stop requires a pause to have been sent. A destroy that arrives while the delayed pause
        // is pending therefore waits for the runnable, which calls this again.
        if (createdCounter == 0 && pauseSent) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            destroySent = true
        }
    }

    // Named for the application's Java onCreate, which calls it.
    @JvmName("init")
    internal fun init(context: Context) {
        // ON_CREATE is sent first so that later START and RESUME events have a valid prior state.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            ActivityLifecycleCallbacksAdapter(
                activityCreated = ::activityCreated,
                activityResumed = ::activityResumed,
                activityPaused = ::activityPaused,
                activityDestroyed = ::activityDestroyed
            )
        )
    }
}
