/*
 * A receiver for the minute tick, shared through the companion. Screens register under an id; each
 * tick re-reads TwilightManager, and only a change from the stored state reaches the listeners.
 * The receiver stays registered only while at least one listener exists.
 */
package co.ralbelix.driver.presentation.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Watches the twilight every minute (the clock's tick) and tells the registered screens when day
 * turns to night or back.
 */
class AutoNightModeManager private constructor(private val context: Context) : BroadcastReceiver() {

    /**
     * The map is keyed by screen id, so registering an id again replaces its listener without
     * adding a second one. LinkedHashMap notifies listeners in the order they were first
     * registered.
     */
    private val listeners = LinkedHashMap<String, OnNightModeChangedListener>()
    /**
     * The last state that was reported. It is refreshed when the first listener arrives, so the
     * first tick does not announce an old change.
     */
    private var night = false

    fun registerForChanges(screenId: String, listener: OnNightModeChangedListener, context: Context) {
        // Only the first listener starts the tick receiver; later ones just join the map.
        if (listeners.isEmpty()) {
            night = TwilightManager.getInstance(context).isNight
            context.registerReceiver(this, IntentFilter(Intent.ACTION_TIME_TICK))
        }
        listeners[screenId] = listener
    }

    fun unregisterForChanges(screenId: String, context: Context) {
        // Removing an unknown id changes nothing; the receiver is unregistered only when the last
        // known id goes.
        if (listeners.remove(screenId) != null && listeners.isEmpty()) context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val nowNight = TwilightManager.getInstance(context).isNight
        if (nowNight != night) {
            night = nowNight
            // toList copies the listeners first, so a listener can unregister inside its callback
            // without breaking the loop.
            listeners.values.toList().forEach { it.onNightModeChanged(night) }
        }
    }

    companion object {
        private var instance: AutoNightModeManager? = null

        /**
         * The instance is reused only while it holds the same application context. Otherwise a new
         * one, with no listeners, replaces it.
         */
        @JvmStatic
        fun initialize(context: Context) = instance?.takeIf { it.context == context.applicationContext }
            ?: AutoNightModeManager(context.applicationContext).also { instance = it }
    }
}
