/*
 * Holds only the application context, so an instance can outlive the screen that made it.
 * getInstance builds a new one on each call.
 */
package co.ralbelix.common.presentation.utils

import android.content.Context
import android.telephony.TelephonyManager
import co.ralbelix.common.domain.models.TelephonyInfo
import java.util.Locale

/**
 * Reads the SIM and network state on each telephonyInfo read.
 */
class TelephonyUtils private constructor(private val context: Context) {

    val telephonyInfo: TelephonyInfo
        get() {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Lower-cased in the English locale, so the code doesn't change with the device
            // language. A missing or empty ISO becomes ISO_NO_CARRIER.
            val iso = manager.networkCountryIso.orEmpty().lowercase(Locale.ENGLISH)
            return TelephonyInfo(
                simReady = manager.simState == TelephonyManager.SIM_STATE_READY,
                operatorAvailable = manager.networkOperator.orEmpty().isNotEmpty(),
                networkCountryISO = iso.ifEmpty { TelephonyInfo.ISO_NO_CARRIER }
            )
        }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = TelephonyUtils(context.applicationContext)
    }
}
