/*
 * Executes an instant payment on ReusableUseCase. executeInstantPayment starts a run unless
 * isExecutable is false. invokeDataSource asks DriverEarningsDataSource, and the subscriber relays
 * either the execution response or the unexpected error to the UI bus. Each answer ends the run,
 * so the same instance can execute again.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentExecutionResponse
import co.ralbelix.driver.domain.models.errors.InstantPaymentExecutionUnexpectedError
import co.ralbelix.driver.domain.repository.DriverEarningsDataSource
import com.squareup.otto.Subscribe

class InstantPaymentExecutionUseCase(private val dataSource: DriverEarningsDataSource) : ReusableUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onInstantPaymentExecutionResponse(instantPaymentExecutionResponse: InstantPaymentExecutionResponse) {
            post(instantPaymentExecutionResponse)
            onResponseReceived()
        }

        @Subscribe
        fun onInstantPaymentExecutionUnexpectedError(instantPaymentExecutionUnexpectedError: InstantPaymentExecutionUnexpectedError) {
            post(instantPaymentExecutionUnexpectedError)
            onResponseReceived()
        }
    }

    /**
     * initiateExecution calls this only after registering the subscriber, so an answer reaching
     * the rest bus during this call is caught.
     */
    override fun invokeDataSource() = dataSource.executeInstantPayment()

    fun executeInstantPayment() {
        initiateExecution()
    }
}
