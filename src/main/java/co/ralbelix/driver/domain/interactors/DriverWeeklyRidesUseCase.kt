/*
 * Fetches the rides of one week on ReusableUseCase. getWeeklyRides stores the week, then starts a
 * run whose subscriber relays the DriverWeeklyRides to the UI bus and ends the run.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.domain.models.DriverWeeklyRides
import co.ralbelix.driver.domain.repository.DriverEarningsDataSource
import com.squareup.otto.Subscribe

class DriverWeeklyRidesUseCase(private val dataSource: DriverEarningsDataSource) : ReusableUseCase() {

    /**
     * This is needed because initiateExecution takes no arguments and calls invokeDataSource,
     * which reads this field. A new call overwrites the field before the next run.
     */
    private var week = ""

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onDriverWeeklyRides(driverWeeklyRides: DriverWeeklyRides) {
            post(driverWeeklyRides)
            onResponseReceived()
        }
    }

    override fun invokeDataSource() = dataSource.getWeeklyRides(week)

    fun getWeeklyRides(week: String) {
        this.week = week
        initiateExecution()
    }
}
