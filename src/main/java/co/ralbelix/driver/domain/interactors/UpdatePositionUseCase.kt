/*
 * Sends the driver's position fields through StatusRepository. onExecute registers the subscriber
 * and then calls updatePosition. The first UpdatePositionResponse or UpdatePositionError is
 * relayed after the subscriber unregisters, so an instance with its fixed fields answers once.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.data.repository.StatusRepository
import co.ralbelix.driver.domain.models.UpdatePositionResponse
import co.ralbelix.driver.domain.models.errors.UpdatePositionError
import com.squareup.otto.Subscribe

class UpdatePositionUseCase(private val fields: Map<String, String>,
                            private val repository: StatusRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: UpdatePositionResponse) {
            unregister()
            post(response)
        }

        @Subscribe
        fun onError(error: UpdatePositionError) {
            unregister()
            post(error)
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        // The fields map is passed on as given at construction. A new position therefore needs a
        // new instance.
        repository.updatePosition(fields)
    }
}
