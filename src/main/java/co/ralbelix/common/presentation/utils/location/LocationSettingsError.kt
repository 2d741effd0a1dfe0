/*
 * Wraps a Play services ApiException as a LocationClientError that is resolvable only when its
 * status is RESOLUTION_REQUIRED, and then launches the resolution flow for the given activity.
 */
package co.ralbelix.common.presentation.utils.location

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsStatusCodes

class LocationSettingsError(val exception: ApiException) : LocationClientError {
    override fun isResolvable(): Boolean =
        exception.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED

    /**
     * Call only after isResolvable() returns true, because the cast throws ClassCastException if
     * the exception is not a ResolvableApiException; the outcome comes back to the activity under
     * requestCode.
     */
    override fun startResolution(activity: Activity, requestCode: Int) {
        (exception as ResolvableApiException).startResolutionForResult(
            activity,
            requestCode
        )
    }
}
