/*
 * Checks Play Services, then asks the settings client whether the request can be met. Only after
 * that does it start fused updates, delivered to one callback on the main looper. Each fix is
 * wrapped in the app's Location and passed on. Failures go to onError: an ApiException becomes a
 * LocationSettingsError, and anything else becomes a NoPlayServicesError with API_UNAVAILABLE.
 * Updates keep running until stopLocationUpdates is called on the same instance, because that call
 * removes this instance's callback.
 */
package co.ralbelix.common.presentation.utils.location

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import co.ralbelix.common.domain.models.Location.Location
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

/**
 * Streams location fixes once the location settings allow it. A null request asks for a fix
 * every few seconds at high accuracy.
 */
class LocationUpdater @JvmOverloads constructor(
    private val context: Context,
    private val onLocation: (Location) -> Unit,
    private val onError: (LocationClientError) -> Unit,
    locationRequest: LocationRequest? = null
) {
    /**
     * The default request uses an interval of 5000 ms and a fastest interval of 2500 ms, at high
     * accuracy. The settings check and the updates share this same request.
     */
    private val request = locationRequest ?: LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(UPDATE_INTERVAL)
        .setFastestInterval(UPDATE_INTERVAL / 2)

    /**
     * Kept in one field because removeLocationUpdates can only remove the exact callback object
     * that was registered.
     */
    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            // Only the last fix of a batch is used. A null result, or one with no fix, is dropped
            // without calling either callback.
            result?.lastLocation?.let { onLocation(Location(it)) }
        }
    }

    @SuppressLint("MissingPermission")
    fun initialize() {
        val availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (availability != ConnectionResult.SUCCESS) {
            onError(NoPlayServicesError(availability))
            return
        }
        // The settings request carries this request, so the check covers the same accuracy and
        // interval that the updates will use.
        LocationServices.getSettingsClient(context)
            .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(request).build())
            .addOnSuccessListener {
                LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(request, callback, Looper.getMainLooper())
            }
            .addOnFailureListener { e ->
                if (e is ApiException) onError(LocationSettingsError(e)) else onError(NoPlayServicesError(ConnectionResult.API_UNAVAILABLE))
            }
    }

    /**
     * This has an effect only if initialize got as far as registering the callback. Otherwise
     * there is nothing to remove.
     */
    fun stopLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(callback)
    }

    companion object {
        private const val UPDATE_INTERVAL = 5000L
    }
}
