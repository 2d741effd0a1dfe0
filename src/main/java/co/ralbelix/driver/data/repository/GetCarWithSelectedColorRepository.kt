/*
 * Requests the car with the chosen colour and posts the response itself, or a filled
 * GetCarWithSelectedColorError, on the rest bus through the shared callback factory.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.driver.data.clients.VehiclesClient
import co.ralbelix.driver.domain.models.GetCarWithSelectedColorResponse
import co.ralbelix.driver.domain.models.errors.GetCarWithSelectedColorError

object GetCarWithSelectedColorRepository {

    private val client by lazy { RestClient.getInstance().create(VehiclesClient::class.java) }

    /**
     * Lets Java callers write getInstance() instead of reaching for INSTANCE.
     */
    @JvmStatic
    fun getInstance() = this

    fun getCarWithSelectedColor(params: Map<String, String>) =
        client.getCarWithSelectedColor(params, callback<GetCarWithSelectedColorResponse>({ it }) { GetCarWithSelectedColorError() })
}
