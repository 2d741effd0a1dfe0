/*
 * Runs the confirm step of an instant payment. initialize registers the presenter on the UI bus
 * and fills the screen with the confirmation amounts. onConfirmClicked starts the payment, and the
 * result comes back as a bus event to one of the two subscribers. Success finishes the screen with
 * the new balance. Failure shows a dialog and waits for onErrorAcknowledged, while an unexpected
 * error only shows a dialog. destroy unregisters from the bus.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.data.repository.DriverEarningsRepository
import co.ralbelix.driver.domain.interactors.InstantPaymentExecutionUseCase
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentConfirmationResponse
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentExecutionResponse
import co.ralbelix.driver.domain.models.errors.InstantPaymentExecutionUnexpectedError
import co.ralbelix.driver.presentation.screens.InstantPaymentConfirmationScreen
import com.squareup.otto.Subscribe

class InstantPaymentConfirmationPresenter @JvmOverloads constructor(
        private val screen: InstantPaymentConfirmationScreen,
        private val instantPaymentExecutionUseCase: InstantPaymentExecutionUseCase =
                InstantPaymentExecutionUseCase(DriverEarningsRepository.INSTANCE),
        private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance()))
    : BasePresenter(), Presenter {

    companion object {
        /**
         * The same delay is passed to finishWithUpdatedBalanceDetails after a success and after an
         * acknowledged failure.
         */
        private const val SUCCESSFUL_FINISH_DELAY: Long = 50
    }

    /**
     * Otto delivers this only while the presenter is registered, which happens in initialize and
     * ends in destroy.
     */
    @Subscribe
    fun onInstantPaymentExecutionReceived(response: InstantPaymentExecutionResponse) {
        if (response.hasSucceeded) {
            handleSuccessfulPaymentExecution(response.balanceDetails)
        } else {
            handleFailedPaymentExecution(response.balanceDetails)
        }
    }

    @Subscribe
    fun onInstantPaymentError(ignored: InstantPaymentExecutionUnexpectedError) {
        showUnexpectedErrorDialog()
    }

    fun initialize(response: InstantPaymentConfirmationResponse) {
        // Registration must happen before onConfirmClicked, or the execution result posted on the
        // bus would not reach this presenter.
        uiBus.register(this)
        screen.apply {
            showData(response.finalAmount, response.incomeAmount, response.commissionAmount, response.beneficiary, response.iban)
            hideSpinner()
        }
    }

    fun onConfirmClicked() {
        // The spinner stays until one of the result handlers hides it, so it remains visible if no
        // event ever arrives.
        screen.showSpinner()
        instantPaymentExecutionUseCase.executeInstantPayment()
    }

    private fun handleSuccessfulPaymentExecution(balanceDetails: BalanceDetails) {
        screen.apply {
            showSuccessToast()
            hideSpinner()
            finishWithUpdatedBalanceDetails(balanceDetails, SUCCESSFUL_FINISH_DELAY)
        }
    }

    /**
     * Unlike success, this does not finish the screen. Finishing waits for onErrorAcknowledged
     * with the balance the dialog was given.
     */
    private fun handleFailedPaymentExecution(balanceDetails: BalanceDetails) {
        screen.apply {
            showFailureDialog(balanceDetails)
            hideSpinner()
        }
    }

    fun onErrorAcknowledged(balanceDetails: BalanceDetails) {
        screen.finishWithUpdatedBalanceDetails(balanceDetails, SUCCESSFUL_FINISH_DELAY)
    }

    private fun showUnexpectedErrorDialog() {
        screen.apply {
            showUnexpectedErrorDialog()
            hideSpinner()
        }
    }

    override fun getScreen(): BaseScreen = screen

    override fun start() {
    }

    override fun stop() {
    }

    /**
     * Besides this presenter, the stateSubscriber and inAppNotificationSubscriber objects are also
     * taken off the UI bus.
     */
    override fun destroy() {
        uiBus.unregister(this)
        uiBus.unregister(stateSubscriber)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun onReloginError() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun getAnalyticsScreenName() = screen.javaClass.simpleName
}
