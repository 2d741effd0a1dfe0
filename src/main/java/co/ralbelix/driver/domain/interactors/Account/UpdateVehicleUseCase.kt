/*
 * Updates the vehicle with the id and params given at construction. It listens on the rest bus for
 * the answer and re-posts the UpdateVehicle or UpdateVehicleError on the UI bus before
 * unregistering.
 */
package co.ralbelix.driver.domain.interactors.Account

import co.ralbelix.driver.data.repository.VehiclesRepository
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.UpdateVehicle
import co.ralbelix.driver.domain.models.errors.UpdateVehicleError
import com.squareup.otto.Subscribe

class UpdateVehicleUseCase(private val vehicleId: String,
                           private val params: HashMap<String, String>,
                           private val repository: VehiclesRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(updateVehicle: UpdateVehicle) {
            post(updateVehicle)
            unregister()
        }

        @Subscribe
        fun onError(error: UpdateVehicleError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        // The subscriber is registered before the request starts, so it is already listening when
        // the asynchronous answer is posted.
        registerUseCaseSubscriber()
        repository.updateVehicle(vehicleId, params)
    }
}
