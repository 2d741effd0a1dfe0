/*
 * A single Retrofit read of the driver's incentives, answered asynchronously with the raw
 * incentives response.
 */
package co.ralbelix.driver.data.clients.incentives

import co.ralbelix.driver.data.entities.responses.incentives.IncentivesResponseRaw
import retrofit.Callback
import retrofit.http.GET

interface IncentivesClient {
    @GET("/driver/incentives")
    fun getIncentives(callback: Callback<IncentivesResponseRaw>)
}
