package co.ralbelix.driver.data.repository.Resources

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.VehiclesClient
import co.ralbelix.driver.domain.models.Resources.ResourceVehicleColors
import co.ralbelix.driver.domain.models.errors.ResourcesError
import co.ralbelix.driver.domain.repository.ResourcesDataSource
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class ResourcesRepository private constructor() : ResourcesDataSource {

    private val client by lazy { RestClient.getInstance().create(VehiclesClient::class.java) }

    override fun getVehicleColors() {
        client.getVehicleColors(object : Callback<ResourceVehicleColors> {
            override fun success(colors: ResourceVehicleColors, response: Response) {
                BusProvider.getRestBusInstance().post(colors)
            }

            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(ResourcesError(), error))
            }
        })
    }

    companion object {
        private val instance = ResourcesRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
