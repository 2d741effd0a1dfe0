/*
 * Loads the heatmap settings and the list of vehicle colours, posting each response unchanged, or
 * its own error type, on the rest bus. Heatmaps go through StatusRepository's client, and colours
 * go through this object's own vehicles client.
 */
package co.ralbelix.driver.data.repository.Resources

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.domain.models.HeatmapsSettings
import co.ralbelix.driver.data.clients.VehiclesClient
import co.ralbelix.driver.data.repository.StatusRepository
import co.ralbelix.driver.data.repository.callback
import co.ralbelix.driver.domain.models.Resources.ResourceVehicleColors
import co.ralbelix.driver.domain.models.errors.HeatmapsError
import co.ralbelix.driver.domain.models.errors.ResourcesError
import co.ralbelix.driver.domain.repository.ResourcesDataSource

object ResourcesRepository : ResourcesDataSource {

    /**
     * Created only on the first getVehicleColors call.
     */
    private val vehicles by lazy { RestClient.getInstance().create(VehiclesClient::class.java) }

    @JvmStatic
    fun getInstance() = this

    override fun getHeatmapsSettings(params: Map<String, String?>) =
        StatusRepository.client.getHeatmapsSettings(params, callback<HeatmapsSettings>({ it }) { HeatmapsError() })

    /**
     * The explicit type argument tells the shared factory which response type the callback
     * receives, because the success lambda passes it through unchanged.
     */
    override fun getVehicleColors() = vehicles.getVehicleColors(callback<ResourceVehicleColors>({ it }) { ResourcesError() })
}
