/*
 * Runs the request step of an instant payout on ReusableUseCase. requestInstantPayment starts a
 * run and asks DriverEarningsDataSource. One subscriber then relays any of three outcomes to the
 * UI bus: a confirmation offer, a failure response or an unexpected error.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentConfirmationResponse
import co.ralbelix.driver.domain.models.errors.InstantPaymentFailureResponse
import co.ralbelix.driver.domain.models.errors.InstantPaymentUnexpectedError
import co.ralbelix.driver.domain.repository.DriverEarningsDataSource
import com.squareup.otto.Subscribe

/**
 * Asks the server for an instant payout of the balance: what it offers comes back for confirmation.
 */
class InstantPaymentRequestUseCase(private val dataSource: DriverEarningsDataSource) : ReusableUseCase() {

    override fun setSubscriber(): Any = object {
        // There are three handlers because Otto picks a subscriber method by the exact class of
        // the posted event. Each outcome type therefore needs its own method.
        @Subscribe
        fun onInstantPaymentConfirmationResponse(instantPaymentConfirmationResponse: InstantPaymentConfirmationResponse) {
            post(instantPaymentConfirmationResponse)
            // Every outcome ends the run the same way, post first and then onResponseReceived.
            // After any one of them, requestInstantPayment may be called again.
            onResponseReceived()
        }

        @Subscribe
        fun onInstantPaymentFailureResponse(instantPaymentFailureResponse: InstantPaymentFailureResponse) {
            post(instantPaymentFailureResponse)
            onResponseReceived()
        }

        @Subscribe
        fun onInstantPaymentUnexpectedError(instantPaymentUnexpectedError: InstantPaymentUnexpectedError) {
            post(instantPaymentUnexpectedError)
            onResponseReceived()
        }
    }

    override fun invokeDataSource() = dataSource.requestInstantPayment()

    fun requestInstantPayment() {
        initiateExecution()
    }
}
