/*
 * Decides whether device location is available by combining LocationManager provider checks with
 * the secure LOCATION_MODE setting. getLocationMode reads that setting through the application
 * instance's content resolver, so it needs no Context, and both public checks use it when the
 * providers alone don't settle the answer.
 */
package co.ralbelix.common.presentation.utils.location

import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import co.ralbelix.common.presentation.components.Taxibeat

object LocationUtilities {

internal fun isGpsAndUpdatesEnabled(context: Context): Boolean {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // An enabled network provider returns true at once; otherwise every mode except off counts as
    // enabled, and the -1 read failure counts as disabled.
    return if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        true
    } else when (getLocationMode()) {
        Settings.Secure.LOCATION_MODE_HIGH_ACCURACY,
        Settings.Secure.LOCATION_MODE_BATTERY_SAVING,
        Settings.Secure.LOCATION_MODE_SENSORS_ONLY -> true
        Settings.Secure.LOCATION_MODE_OFF -> false
        else -> false
    }
}

fun isGpsEnabled(context: Context, requireHighAccuracy: Boolean): Boolean {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    //exclude network connectivity
    val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    //if include network connectivity
    val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    // High accuracy needs GPS, network and the high-accuracy mode all at once; otherwise either
    // provider is enough.
    return if (requireHighAccuracy) {
        isGpsEnabled and isNetworkEnabled and isHighAccuracyEnabled()
    } else {
        isGpsEnabled or isNetworkEnabled
    }
}

private fun isHighAccuracyEnabled(): Boolean {
    return getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
}

fun getLocationMode(): Int {
    // Returns -1 when the setting is missing, and -1 matches none of the LOCATION_MODE constants.
    return try {
        Settings.Secure.getInt(
            Taxibeat.getInstance().contentResolver,
            Settings.Secure.LOCATION_MODE
        )
    } catch (e: Settings.SettingNotFoundException) {
        -1
    }
}
}
