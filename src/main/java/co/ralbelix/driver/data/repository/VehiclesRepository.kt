/*
 * Updates a vehicle by its id. SuccessMapper turns the raw Retrofit Response into an UpdateVehicle
 * event, which UpdateVehicleUseCase waits for; a failure becomes a filled UpdateVehicleError.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.SuccessMapper
import co.ralbelix.driver.data.clients.VehiclesClient
import co.ralbelix.driver.domain.models.UpdateVehicle
import co.ralbelix.driver.domain.models.errors.UpdateVehicleError
import retrofit.client.Response

object VehiclesRepository {

    private val client by lazy { RestClient.getInstance().create(VehiclesClient::class.java) }

    @JvmStatic
    fun getInstance() = this

    fun updateVehicle(id: String, params: Map<String, String>) =
        client.updateVehicle(id, params, callback<Response>({ SuccessMapper().transform(UpdateVehicle(), it) }) { UpdateVehicleError() })
}
