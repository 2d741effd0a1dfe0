/*
 * Keeps SocketUseCase's connected flag in step with this service's life: onCreate sets it and
 * onDestroy clears it.
 */
package co.ralbelix.driver.presentation.components.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import co.ralbelix.driver.domain.interactors.Socket.SocketUseCase

/**
 * Holds the driver's socket session while the driver is available; SocketUseCase tells whether
 * it is up.
 */
class SocketService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // onCreate runs once per service life, so calling startSocketService again while the
        // service runs changes nothing here.
        SocketUseCase.INSTANCE.setConnected(true)
    }

    override fun onDestroy() {
        SocketUseCase.INSTANCE.setConnected(false)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun startSocketService(context: Context) {
            context.startService(Intent(context, SocketService::class.java))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, SocketService::class.java))
        }
    }
}
