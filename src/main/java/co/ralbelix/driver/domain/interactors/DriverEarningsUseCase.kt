/*
 * Fetches today's and this week's earnings through ReusableUseCase. getEarnings starts a run,
 * invokeDataSource asks DriverEarningsDataSource, and the subscriber relays either the earnings or
 * the error to the UI bus.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.domain.models.DriverEarnings
import co.ralbelix.driver.domain.models.errors.DriverEarningsError
import co.ralbelix.driver.domain.repository.DriverEarningsDataSource
import com.squareup.otto.Subscribe

class DriverEarningsUseCase(private val dataSource: DriverEarningsDataSource) : ReusableUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onDriverEarnings(driverEarnings: DriverEarnings) {
            post(driverEarnings)
            // This comes after posting because onResponseReceived takes this subscriber off the
            // bus. Whichever answer arrives first ends the run, and getEarnings may then be called
            // again.
            onResponseReceived()
        }

        @Subscribe
        fun onDriverEarningsError(driverEarningsError: DriverEarningsError) {
            post(driverEarningsError)
            onResponseReceived()
        }
    }

    override fun invokeDataSource() = dataSource.getEarnings()

    fun getEarnings() {
        initiateExecution()
    }
}
