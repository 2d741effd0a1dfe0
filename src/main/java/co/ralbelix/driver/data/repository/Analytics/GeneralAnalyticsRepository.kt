/*
 * A single, eagerly created instance reached through getInstance. Any successful answer posts
 * GeneralAnalyticsSuccess and ignores the body; a failure posts an error that ErrorMapper builds
 * from the Retrofit error.
 */
package co.ralbelix.driver.data.repository.Analytics

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.models.analytics.GeneralAnalyticsSuccess
import co.ralbelix.common.domain.models.errors.analytics.GeneralAnalyticsError
import co.ralbelix.driver.data.clients.AnalyticsClient
import co.ralbelix.driver.data.entities.responses.DriverResponse
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Sends the install's attribution values to the backend; the outcome goes on the rest bus.
 */
class GeneralAnalyticsRepository private constructor() {

    /**
     * Built on the first send rather than when the instance is created.
     */
    private val client by lazy { RestClient.getInstance().create(AnalyticsClient::class.java) }

    fun sendAttribution(values: Map<String, String>) {
        client.sendAttribution(values, object : Callback<DriverResponse> {
            override fun success(raw: DriverResponse, response: Response) {
                BusProvider.getRestBusInstance().post(GeneralAnalyticsSuccess())
            }

            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(GeneralAnalyticsError(), error))
            }
        })
    }

    companion object {
        /**
         * Created when the companion loads; the private constructor makes this the only instance.
         */
        private val instance = GeneralAnalyticsRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
