package co.ralbelix.driver.presentation.components.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * Sends the driver's position to the server while the driver is available.
 */
class DriverService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, DriverService::class.java))
        }
    }
}
