package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.domain.models.DriverStatistics
import co.ralbelix.driver.domain.models.errors.DriverStatisticsError
import co.ralbelix.driver.domain.repository.DriverStatisticsDatasource
import com.squareup.otto.Subscribe
import java.util.HashMap

/**
 * Use case for fetching driver statistics from the data source.
 *
 * This class extends [ReusableUseCase] and is responsible for initiating the process of fetching
 * driver statistics from the provided [DriverStatisticsDatasource]. It handles the invocation of
 * the data source and manages the subscription to receive and post the results.
 *
 * @property dataSource The data source from which driver statistics are fetched.
 */
class GetDriverStatisticsUseCase(private val dataSource: DriverStatisticsDatasource) : ReusableUseCase() {

    /**
     * Null means no request is pending. isExecutable returns false until getDriverStatistics sets
     * it, and cleanupPostResponse resets it.
     */
    private var mapValues: HashMap<String, String>? = null

    /**
     * Checks if the use case is ready to be executed.
     *
     * @return `true` if the necessary parameters (mapValues) are set, `false` otherwise.
     */
    override fun isExecutable() = mapValues != null

    /**
     * Invokes the data source to fetch driver statistics.
     */
    override fun invokeDataSource() {
        dataSource.getDriverStatistics(mapValues)
    }

    /**
     * Sets up a subscriber object to handle the response or error from the data source.
     *
     * @return An object instance with methods annotated with [Subscribe] to handle events.
     */
    override fun setSubscriber(): Any {
        return object : Any() {
            /**
             * Handles the response from the data source.
             *
             * @param response The [DriverStatistics] response.
             */
            @Subscribe
            fun onDriverStatisticsResponse(response: DriverStatistics) {
                // Success and error both end with onResponseReceived, so a failed request finishes
                // the same way as a successful one.
                post(response)
                onResponseReceived()
            }

            /**
             * Handles errors from the data source.
             *
             * @param error The [DriverStatisticsError] error.
             */
            @Subscribe
            fun onDriverStatisticsError(error: DriverStatisticsError) {
                post(error)
                onResponseReceived()
            }
        }
    }

    /**
     * Initiates the process of fetching driver statistics with the provided parameters.
     *
     * @param mapValues The parameters to be used for fetching driver statistics.
     */
    fun getDriverStatistics(mapValues: HashMap<String, String>) {
        // Must be assigned before initiateExecution, because isExecutable reads this field.
        this.mapValues = mapValues
        initiateExecution()
    }

    /**
     * Cleans up the state after the response has been received and posted.
     */
    override fun cleanupPostResponse() {
        // Back to null, so the use case reports not executable until the next getDriverStatistics
        // call supplies parameters.
        mapValues = null
    }
}
