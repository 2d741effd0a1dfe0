/*
 * Wraps a Play Services availability code so that a screen can ask whether the user can fix the
 * problem and, if so, show the library's error dialog.
 */
package co.ralbelix.common.presentation.utils.location

import android.app.Activity
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Play Services is missing or unusable, so no location can be had.
 */
class NoPlayServicesError(private val connectionResult: Int) : LocationClientError {
    override fun isResolvable(): Boolean = GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult)

    override fun startResolution(activity: Activity, requestCode: Int) {
        // The safe call skips show when the library returns no dialog for this code.
        GoogleApiAvailability.getInstance().getErrorDialog(activity, connectionResult, requestCode)?.show()
    }
}
