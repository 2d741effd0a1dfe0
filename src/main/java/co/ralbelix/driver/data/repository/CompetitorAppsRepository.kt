/*
 * Joins the package names with commas into one apps field and posts it together with the device
 * id. Success is ignored and a failure is only logged as a warning, so no bus event is posted
 * either way.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.driver.data.clients.AnalyticsClient
import co.ralbelix.driver.data.entities.responses.DriverResponse
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import timber.log.Timber

/**
 * Reports the competitor apps found on the device. Nothing waits for the answer.
 */
object CompetitorAppsRepository {

    private val client by lazy { RestClient.getInstance().create(AnalyticsClient::class.java) }

    /**
     * An empty list sends an empty apps string rather than skipping the call.
     */
    fun sendCompetitorApps(udid: String, packageNames: List<String>) {
        client.sendCompetitorApps(udid, packageNames.joinToString(","), object : Callback<DriverResponse> {
            override fun success(raw: DriverResponse, response: Response) {}

            override fun failure(error: RetrofitError) = Timber.w(error)
        })
    }
}
