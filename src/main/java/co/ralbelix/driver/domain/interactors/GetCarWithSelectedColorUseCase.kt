/*
 * Fetches the car picture for one colour and one set of params, both fixed at construction, so
 * each colour asked for needs its own instance. onExecute registers the subscriber and then calls
 * the repository. The subscriber stamps the colour onto whichever answer comes, posts it and
 * unregisters, so an instance relays a single answer.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.data.repository.GetCarWithSelectedColorRepository
import co.ralbelix.driver.domain.models.GetCarWithSelectedColorResponse
import co.ralbelix.driver.domain.models.Resources.VehicleColor
import co.ralbelix.driver.domain.models.errors.GetCarWithSelectedColorError
import com.squareup.otto.Subscribe

/**
 * Asks for the picture of the car in vehicleColor; the answer and the error both carry the colour.
 */
class GetCarWithSelectedColorUseCase(private val repository: GetCarWithSelectedColorRepository,
                                     private val params: HashMap<String, String>,
                                     private val vehicleColor: VehicleColor) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(car: GetCarWithSelectedColorResponse) {
            // The response's colour is @Transient, so Gson never fills it from JSON. Setting it
            // here lets a listener tell which requested colour this picture belongs to.
            car.vehicleColor = vehicleColor
            post(car)
            unregister()
        }

        @Subscribe
        fun onError(error: GetCarWithSelectedColorError) {
            error.vehicleColor = vehicleColor
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        // Registration comes before the repository call, so an answer delivered while that call is
        // still running already finds a subscriber.
        registerUseCaseSubscriber()
        repository.getCarWithSelectedColor(params)
    }
}
