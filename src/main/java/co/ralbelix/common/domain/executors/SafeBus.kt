package co.ralbelix.common.domain.executors

import com.squareup.otto.Bus
import timber.log.Timber

// Wraps an Otto bus so that failures while registering, unregistering or posting are logged instead of thrown.
class SafeBus(private val bus: Bus) {

    /**
     * Otto throws when unregistering an object it does not hold, so that case only logs a warning.
     */
    fun register(subscriber: Any) {
        try {
            bus.register(subscriber)
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    fun unregister(subscriber: Any) {
        try {
            bus.unregister(subscriber)
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    fun post(event: Any) {
        try {
            bus.post(event)
        } catch (e: Exception) {
            Timber.w(e)
        }
    }
}
