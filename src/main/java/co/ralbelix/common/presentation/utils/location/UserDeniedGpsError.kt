/*
 * Resolves a refused location switch by opening the system location settings screen. The outcome
 * returns to the activity under requestCode.
 */
package co.ralbelix.common.presentation.utils.location

import android.app.Activity
import android.content.Intent
import android.provider.Settings

/**
 * The user turned down the request to switch location on; only the settings screen can change it.
 */
class UserDeniedGpsError : LocationClientError {
    /**
     * Reports resolvable whatever the state, since the settings screen can always be offered.
     */
    override fun isResolvable(): Boolean = true

    override fun startResolution(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }
}
