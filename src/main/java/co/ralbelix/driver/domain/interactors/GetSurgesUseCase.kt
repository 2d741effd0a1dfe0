/*
 * Fetches surges with their zones for the given params. onExecute registers the subscriber and
 * calls SurgesRepository. The first SurgesWithZones or GetSurgesError is relayed after the
 * subscriber has taken itself off, so each instance answers once.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.data.repository.SurgesRepository
import co.ralbelix.driver.domain.models.errors.GetSurgesError
import co.ralbelix.driver.domain.models.surges.SurgesWithZones
import com.squareup.otto.Subscribe

class GetSurgesUseCase(private val params: Map<String, String?>,
                       private val repository: SurgesRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: SurgesWithZones) {
            // The subscriber unregisters before posting, so it is already off the bus by the time
            // listeners receive the response.
            unregister()
            post(response)
        }

        @Subscribe
        fun onError(error: GetSurgesError) {
            unregister()
            post(error)
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        repository.getSurges(params)
    }
}
