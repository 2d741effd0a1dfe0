/*
 * Runs the attribution work through JobIntentService. enqueue hands the intent to the system, and
 * onHandleWork runs it off the main thread through a presenter made on first use. close(), the
 * AttributionScreen call, stops the service.
 */
package co.ralbelix.driver.presentation.components.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import co.ralbelix.common.presentation.screens.AttributionScreen
import co.ralbelix.driver.presentation.presenters.DriverAttributionServicePresenter

/**
 * Sends the install's attribution once, in the background.
 */
class DriverAttributionService : JobIntentService(), AttributionScreen {

    private val presenter by lazy { DriverAttributionServicePresenter(this) }

    override fun onHandleWork(intent: Intent) = presenter.startIntegration()

    override fun getScreenContext(): Context = this

    override fun close() = stopSelf()

    companion object {
        // JobIntentService expects the same job id for every enqueue of one service class.
        private const val JOB_ID = 1001

        @JvmStatic
        fun enqueue(context: Context, intent: Intent) =
            enqueueWork(context, DriverAttributionService::class.java, JOB_ID, intent)
    }
}
