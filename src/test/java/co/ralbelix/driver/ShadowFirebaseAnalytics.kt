/*
 * Shadows FirebaseAnalytics so that every logged event is kept with its parameters in one shared
 * list, in order. getInstance builds the real class through Shadow.newInstance with a null zzz
 * argument, which the empty shadowed constructor ignores. Every logEvent call on that instance
 * then lands in events.
 */
package co.ralbelix.driver

import android.content.Context
import android.os.Bundle
import com.google.android.gms.internal.measurement.zzz
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * Plays Firebase's part: keeps the events the app logs, in order. Needs
 * instrumentedPackages = ["com.google.firebase.analytics"].
 */
@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    /**
     * Firebase's own constructor needs its measurement service (zzz in firebase-analytics 17.4.0).
     */
    @Implementation
    fun __constructor__(service: zzz?) {
    }

    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        // A null parameter bundle is stored as an empty one, so tests can read params without null
        // checks.
        events.add(name to (params ?: Bundle()))
    }

    companion object {
        /**
         * Shared across tests; nothing here clears it, so a test clears or filters it itself.
         */
        val events = ArrayList<Pair<String, Bundle>>()

        @JvmStatic
        @Implementation
        fun getInstance(context: Context): FirebaseAnalytics =
            Shadow.newInstance(FirebaseAnalytics::class.java, arrayOf(zzz::class.java), arrayOf(null))
    }
}
