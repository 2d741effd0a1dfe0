package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.VehiclesClient
import co.ralbelix.driver.domain.models.GetCarWithSelectedColorResponse
import co.ralbelix.driver.domain.models.errors.GetCarWithSelectedColorError
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class GetCarWithSelectedColorRepository private constructor() {

    private val client by lazy { RestClient.getInstance().create(VehiclesClient::class.java) }

    fun getCarWithSelectedColor(params: Map<String, String>) {
        client.getCarWithSelectedColor(params, object : Callback<GetCarWithSelectedColorResponse> {
            override fun success(car: GetCarWithSelectedColorResponse, response: Response) {
                BusProvider.getRestBusInstance().post(car)
            }

            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(GetCarWithSelectedColorError(), error))
            }
        })
    }

    companion object {
        private val instance = GetCarWithSelectedColorRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
