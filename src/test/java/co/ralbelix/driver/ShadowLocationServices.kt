/*
 * Shadows Play Services' location clients, which all share state held in one object. That state is
 * the last fix, an optional settings failure and the registered update callbacks. Fused answers
 * getLastLocation from fix and posts the current fix to each new callback, and deliver pushes
 * later fixes to every callback. Settings fails its check with settingsFailure when one is set.
 * Client's empty constructor lets both clients be built without a host, and reset must run between
 * tests because the state outlives them.
 */
package co.ralbelix.driver

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Plays Play Services' location host. The fused provider's last location is [fix], and location
 * updates go to every callback that asks for them: [deliver] hands them a new fix. The settings
 * check passes unless [settingsFailure] is set ([resolutionRequired] makes one the user can fix).
 * Use with `@Config(shadows = [ShadowLocationServices.Client::class, ShadowLocationServices.Fused::class,
 * ShadowLocationServices.Settings::class], instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location"])`.
 */
object ShadowLocationServices {
    var fix: Location? = null
    var settingsFailure: Exception? = null
    /**
     * Callbacks currently registered for updates; removeLocationUpdates takes them out again.
     */
    val callbacks = mutableListOf<LocationCallback>()

    /**
     * Builds a fused-provider fix with a fixed accuracy of 12 metres, e.g. fix(37.9838, 23.7275)
     * for a test that needs a last location.
     */
    fun fix(latitude: Double, longitude: Double) = Location("fused").also {
        it.latitude = latitude
        it.longitude = longitude
        it.accuracy = 12f
    }

    /**
     * The settings answer that asks the user to turn location on through the system's dialog.
     */
    fun resolutionRequired() = ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location off",
        PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent("com.google.android.gms.location.settings.CHECK_SETTINGS"),
            PendingIntent.FLAG_IMMUTABLE)))

    fun deliver(location: Location) {
        fix = location
        // Iterates over a copy, so a callback may remove itself or register another while the fix
        // is being delivered.
        callbacks.toList().forEach { it.onLocationResult(LocationResult.create(listOf(location))) }
    }

    fun reset() {
        fix = null
        settingsFailure = null
        callbacks.clear()
    }

    /**
     * Play Services' clients reach for no host when they are made.
     */
    @Implements(GoogleApi::class)
    open class Client {
        @Implementation
        fun __constructor__(context: Context, api: Api<*>, options: Api.ApiOptions?, settings: GoogleApi.Settings) {
        }
    }

    @Implements(FusedLocationProviderClient::class)
    class Fused : Client() {
        @Implementation
        fun getLastLocation(): Task<Location?> = Tasks.forResult(fix)

        @Implementation
        fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
            callbacks += callback
            // The current fix is posted to the request's looper, or the main looper when none is
            // given, so the app receives it only when that looper runs. With no fix, nothing is
            // sent until deliver.
            fix?.let { location -> Handler(looper ?: Looper.getMainLooper()).post {
                // Checked when the post runs, so a callback removed in the meantime gets nothing.
                if (callback in callbacks) callback.onLocationResult(LocationResult.create(listOf(location)))
            } }
            // Registration always succeeds at once, with a completed task.
            return Tasks.forResult(null)
        }

        @Implementation
        fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
            callbacks -= callback
            return Tasks.forResult(null)
        }
    }

    @Implements(SettingsClient::class)
    class Settings : Client() {
        /**
         * Fails with settingsFailure when a test has set one, e.g. resolutionRequired(); otherwise
         * it succeeds with an empty response.
         */
        @Implementation
        fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
            settingsFailure?.let { Tasks.forException<LocationSettingsResponse>(it) } ?: Tasks.forResult(LocationSettingsResponse())
    }
}
