/*
 * Asks the fused location provider once for the device's last known fix and passes the result to
 * one of two callbacks. A Play Services check runs first, so the location call is made only when
 * services are available. If they are not, a NoPlayServicesError carrying the availability code
 * goes to onError.
 */
package co.ralbelix.common.presentation.utils.location

import android.annotation.SuppressLint
import android.content.Context
import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.common.domain.models.Location.Location
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices

/**
 * Hands on the device's last known location once; a device with none gives a location without
 * coordinates.
 */
class LastLocationProvider(
    private val context: Context,
    private val onLocation: (Location) -> Unit,
    private val onError: (LocationClientError) -> Unit
) {
    /**
     * The permission is not checked here, so the caller must hold location permission before
     * calling initialize.
     */
    @SuppressLint("MissingPermission")
    fun initialize() {
        val availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (availability != ConnectionResult.SUCCESS) {
            onError(NoPlayServicesError(availability))
            return
        }
        // Both listeners run later, when the task completes. A failed lookup reports
        // API_UNAVAILABLE rather than the actual cause.
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnSuccessListener { fix ->
                onLocation(fix?.let { Location(it) } ?: Location().apply { position = LatLng() })
            }
            .addOnFailureListener { onError(NoPlayServicesError(ConnectionResult.API_UNAVAILABLE)) }
    }
}
