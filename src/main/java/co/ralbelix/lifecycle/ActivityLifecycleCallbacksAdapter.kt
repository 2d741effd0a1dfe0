/*
 * Forwards the application's activity lifecycle callbacks to four plain function values, so a
 * caller can react to activity creation, resume, pause and destruction without implementing the
 * whole interface. The activity argument is ignored, and start, stop and save-state callbacks are
 * dropped.
 */
package co.ralbelix.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityLifecycleCallbacksAdapter(
    private val activityCreated: () -> Unit,
    private val activityResumed: () -> Unit,
    private val activityPaused: () -> Unit,
    private val activityDestroyed: () -> Unit
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activityCreated()
    }

    override fun onActivityStarted(activity: Activity?) {
        // no op
    }

    override fun onActivityResumed(activity: Activity?) {
        activityResumed()
    }

    override fun onActivityPaused(activity: Activity?) {
        activityPaused()
    }

    override fun onActivityStopped(activity: Activity?) {
        // no op
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        // no op
    }

    override fun onActivityDestroyed(activity: Activity?) {
        activityDestroyed()
    }
}
