/*
 * Fetches the weekly incentives, flattens the raw answer into a list of daily incentives and posts
 * that list on the rest bus. A failure posts a filled WeeklyIncentivesError instead.
 */
package co.ralbelix.driver.data.repository.incentives

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.incentives.IncentivesClient
import co.ralbelix.driver.data.entities.responses.incentives.IncentivesResponseRaw
import co.ralbelix.driver.domain.models.errors.incentives.WeeklyIncentivesError
import co.ralbelix.driver.domain.repository.incentives.IncentivesDataSource
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

object IncentivesRepository : IncentivesDataSource {

    private val client by lazy { RestClient.getInstance().create(IncentivesClient::class.java) }

    /**
     * Returns at once; the result reaches callers only through the bus.
     */
    override fun getIncentives() {
        client.getIncentives(object : Callback<IncentivesResponseRaw> {
            override fun success(raw: IncentivesResponseRaw, response: Response) {
                // Otto dispatches by runtime class, and the subscriber takes an ArrayList.
                BusProvider.getRestBusInstance().post(ArrayList(raw.toDailyIncentivesList()))
            }

            // Each failure gets its own error object, filled from the RetrofitError.
            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(WeeklyIncentivesError(), error))
            }
        })
    }
}
