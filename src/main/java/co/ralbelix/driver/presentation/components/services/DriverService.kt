/*
 * A started service that replaces its RepeatableTask on every start with one using the intent's
 * interval, and fires it at once with startNow(). On every tick it reads the last known location
 * and sends it through UpdatePositionUseCase. Stopping the service cancels the task.
 */
package co.ralbelix.driver.presentation.components.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import co.ralbelix.common.domain.models.Location.Location
import co.ralbelix.common.presentation.utils.RepeatableTask
import co.ralbelix.common.presentation.utils.location.LastLocationProvider
import co.ralbelix.driver.data.repository.StatusRepository
import co.ralbelix.driver.domain.interactors.UpdatePositionUseCase

/**
 * Sends the driver's position to the server while the driver is available, every interval the
 * start asked for. The answers reach the UI bus as UpdatePositionResponse or UpdatePositionError.
 */
class DriverService : Service() {

    private var task: RepeatableTask? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Cancelling the earlier task means a second start, for example with a new interval,
        // leaves one timer running, not two.
        task?.cancel()
        // A null intent or a missing extra gives an interval of 0.
        task = RepeatableTask(intent?.getIntExtra(EXTRA_INTERVAL, 0)?.toLong() ?: 0).apply {
            setListener(object : RepeatableTask.TaskListenerAdapter() {
                override fun onTaskUpdate() = sendPosition()
            })
            startNow()
        }
        // START_STICKY asks Android to recreate the service if it kills it while started.
        return START_STICKY
    }

    override fun onDestroy() {
        task?.cancel()
        super.onDestroy()
    }

    private fun sendPosition() = LastLocationProvider(this, { location: Location ->
        location.position?.takeIf { location.hasPosition() }?.let {
            UpdatePositionUseCase(mapOf("lat" to it.latString, "lng" to it.lonString,
                "bearing" to location.bearing.toString(), "speed" to location.speed.toString(),
                "accuracy" to location.horizontalAccuracy.toString()), StatusRepository).execute()
        }
    }, {}).initialize()

    companion object {
        private const val EXTRA_INTERVAL = "interval"

        @JvmStatic
        fun startUpdatingPosition(context: Context, intervalMillis: Int) {
            context.startService(Intent(context, DriverService::class.java).putExtra(EXTRA_INTERVAL, intervalMillis))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, DriverService::class.java))
        }
    }
}
