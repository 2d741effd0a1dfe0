/*
 * Fetches the list of vehicle colours from ResourcesDataSource. onExecute registers the subscriber
 * and then asks for the colours. The first ResourceVehicleColors or ResourcesError is relayed, and
 * then the subscriber takes itself off.
 */
package co.ralbelix.driver.domain.interactors.Resources

import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.Resources.ResourceVehicleColors
import co.ralbelix.driver.domain.models.errors.ResourcesError
import co.ralbelix.driver.domain.repository.ResourcesDataSource
import com.squareup.otto.Subscribe

class VehicleColorsUseCase(private val dataSource: ResourcesDataSource) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(colors: ResourceVehicleColors) {
            // Here posting comes before unregistering, so the subscriber is still registered while
            // the event goes out. Either way the instance relays only one answer.
            post(colors)
            unregister()
        }

        @Subscribe
        fun onError(error: ResourcesError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        dataSource.getVehicleColors()
    }
}
