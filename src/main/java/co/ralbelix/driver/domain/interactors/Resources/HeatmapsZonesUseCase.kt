/*
 * Fetches heatmap settings for the given params from ResourcesDataSource. The subscriber is
 * registered before the call, and on the first HeatmapsSettings or HeatmapsError it unregisters
 * and then relays the event.
 */
package co.ralbelix.driver.domain.interactors.Resources

import co.ralbelix.common.domain.models.HeatmapsSettings
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.errors.HeatmapsError
import co.ralbelix.driver.domain.repository.ResourcesDataSource
import com.squareup.otto.Subscribe

class HeatmapsZonesUseCase(private val params: Map<String, String?>,
                           private val dataSource: ResourcesDataSource) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: HeatmapsSettings) {
            unregister()
            post(response)
        }

        @Subscribe
        fun onError(error: HeatmapsError) {
            unregister()
            post(error)
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        // The params map goes on unchanged, null values included. It is fixed at construction, so
        // different params need a new instance.
        dataSource.getHeatmapsSettings(params)
    }
}
