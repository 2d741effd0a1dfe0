/*
 * Registers on the rest bus, then asks StatusRepository for the change. When the answer arrives,
 * the subscriber unregisters and re-posts the response or the ChangeStatusError on the UI bus.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.driver.data.repository.StatusRepository
import co.ralbelix.driver.domain.models.ChangeStatusResponse
import co.ralbelix.driver.domain.models.errors.ChangeStatusError
import com.squareup.otto.Subscribe

/**
 * Asks the server for [available] with the driver's position in [fields]. The availability the
 * server answers is stored under "available" before the answer goes on.
 */
class ChangeStatusUseCase(private val available: Boolean,
                          private val fields: Map<String, String>,
                          private val repository: StatusRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: ChangeStatusResponse) {
            // Saves the server's isAvailable rather than the requested value, so the stored flag
            // matches what the server accepted.
            SharedPrefsUseCase().savePref("available", response.isAvailable)
            unregister()
            post(response)
        }

        @Subscribe
        fun onError(error: ChangeStatusError) {
            unregister()
            post(error)
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        repository.changeStatus(available, fields)
    }
}
