/*
 * Fetches the driver's statistics and posts either the parsed DriverStatistics or a
 * DriverStatisticsError filled from the failed request on the rest bus, for whichever subscriber
 * is registered there.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.AccountClient
import co.ralbelix.driver.domain.models.DriverStatistics
import co.ralbelix.driver.domain.models.errors.DriverStatisticsError
import co.ralbelix.driver.domain.repository.DriverStatisticsDatasource
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

object DriverStatisticsRepository : DriverStatisticsDatasource {

    private val client by lazy { RestClient.getInstance().create(AccountClient::class.java) }

    /**
     * A null params map is sent as an empty map, so the client call always gets a map, possibly
     * with no entries.
     */
    override fun getDriverStatistics(params: HashMap<String, String>?) {
        client.getStatistics(params.orEmpty(), object : Callback<DriverStatistics> {
            override fun success(statistics: DriverStatistics, response: Response) {
                BusProvider.getRestBusInstance().post(statistics)
            }

            override fun failure(error: RetrofitError) {
                // A new error object is built on each failure, so nothing carries over from one
                // failure to the next.
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(DriverStatisticsError(), error))
            }
        })
    }
}
