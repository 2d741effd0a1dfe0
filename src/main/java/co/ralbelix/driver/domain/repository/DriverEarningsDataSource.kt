/*
 * Earnings, balance and instant payout requests. None of them returns a value, so callers wait for
 * the answers on the bus. A payout is first asked for with requestInstantPayment, shown for
 * confirmation, and then run with executeInstantPayment.
 */
package co.ralbelix.driver.domain.repository

/**
 * Answers go on the rest bus: DriverEarnings or DriverEarningsError, BalanceDetails or
 * BalanceSummaryError, BalanceDetailsTransactions or BalanceWeeklyTransactionsError,
 * DriverWeeklyRides, InstantPaymentConfirmationResponse or InstantPaymentFailureResponse or
 * InstantPaymentUnexpectedError, InstantPaymentExecutionResponse or
 * InstantPaymentExecutionUnexpectedError.
 */
interface DriverEarningsDataSource {
    fun getEarnings()

    fun getBalance()

    fun getWeeklyTransactions(weekStart: String)

    fun getWeeklyRides(week: String)

    fun requestInstantPayment()

    fun executeInstantPayment()
}
