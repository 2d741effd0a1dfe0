package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.data.entities.mappers.SuccessMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.VehiclesClient
import co.ralbelix.driver.domain.models.UpdateVehicle
import co.ralbelix.driver.domain.models.errors.UpdateVehicleError
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class VehiclesRepository private constructor() {

    private val client by lazy { RestClient.getInstance().create(VehiclesClient::class.java) }

    fun updateVehicle(id: String, params: Map<String, String>) {
        client.updateVehicle(id, params, object : Callback<Response> {
            override fun success(body: Response, response: Response) {
                BusProvider.getRestBusInstance().post(SuccessMapper().transform(UpdateVehicle(), response))
            }

            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(UpdateVehicleError(), error))
            }
        })
    }

    companion object {
        private val instance = VehiclesRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
