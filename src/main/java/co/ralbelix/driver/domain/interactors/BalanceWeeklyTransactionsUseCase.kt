/*
 * Gets one week's balance transactions through the data source. Its subscriber re-posts a
 * BalanceDetailsTransactions or BalanceWeeklyTransactionsError through the inherited post and
 * calls onResponseReceived either way.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetailsTransactions
import co.ralbelix.driver.domain.models.errors.BalanceWeeklyTransactionsError
import co.ralbelix.driver.domain.repository.DriverEarningsDataSource
import com.squareup.otto.Subscribe

class BalanceWeeklyTransactionsUseCase(private val dataSource: DriverEarningsDataSource) : ReusableUseCase() {

    private var weekStart = ""

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onBalanceDetailsTransactions(balanceDetailsTransactions: BalanceDetailsTransactions) {
            post(balanceDetailsTransactions)
            onResponseReceived()
        }

        @Subscribe
        fun onBalanceWeeklyTransactionsError(balanceWeeklyTransactionsError: BalanceWeeklyTransactionsError) {
            post(balanceWeeklyTransactionsError)
            onResponseReceived()
        }
    }

    /**
     * Reads the stored weekStart, so it sends whichever week was given last.
     */
    override fun invokeDataSource() = dataSource.getWeeklyTransactions(weekStart)

    fun getWeeklyTransactions(weekStart: String) {
        // Stored before initiateExecution so that invokeDataSource sends this week's start value.
        this.weekStart = weekStart
        initiateExecution()
    }
}
