/*
 * Gets the balance through the data source. Its subscriber re-posts a BalanceDetails or
 * BalanceSummaryError through the inherited post and calls onResponseReceived either way.
 * getBalance starts a run through initiateExecution from ReusableUseCase, and invokeDataSource
 * supplies the request.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.errors.BalanceSummaryError
import co.ralbelix.driver.domain.repository.DriverEarningsDataSource
import com.squareup.otto.Subscribe

class BalanceSummaryUseCase(private val dataSource: DriverEarningsDataSource) : ReusableUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onBalanceDetails(balanceDetails: BalanceDetails) {
            post(balanceDetails)
            onResponseReceived()
        }

        @Subscribe
        fun onBalanceSummaryError(balanceSummaryError: BalanceSummaryError) {
            post(balanceSummaryError)
            onResponseReceived()
        }
    }

    override fun invokeDataSource() = dataSource.getBalance()

    fun getBalance() {
        initiateExecution()
    }
}
