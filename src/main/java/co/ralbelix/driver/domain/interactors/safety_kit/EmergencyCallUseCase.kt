/*
 * Reports an emergency phone call for the booking idBooking through the data source and passes the
 * outcome on over the event bus. The subscriber is registered before the call so it hears the
 * reply. The response or the error is re-posted, and the subscriber then unregisters.
 */
package co.ralbelix.driver.domain.interactors.safety_kit

import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.safety_kit.EmergencyCallError
import co.ralbelix.driver.domain.models.safety_kit.EmergencyCallResponse
import co.ralbelix.driver.domain.repository.safety_kit.EmergencyDataSource
import com.squareup.otto.Subscribe

class EmergencyCallUseCase(private val idBooking: String,
                      private val dataSource: EmergencyDataSource) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(success: EmergencyCallResponse) {
            post(success)
            unregister()
        }
        @Subscribe
        fun onError(error: EmergencyCallError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        dataSource.emergencyPhoneCalled(idBooking)
    }
}
