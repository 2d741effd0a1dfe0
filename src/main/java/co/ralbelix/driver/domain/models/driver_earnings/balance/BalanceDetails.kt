/*
 * Holds a balance summary with optional payment fields and a transaction history, acting as a list
 * item with view type 0. hollowClone copies every field but rebuilds the history through the
 * private helpers, from history to week list to single week, so each week keeps its metadata and
 * loses its day entries.
 */
package co.ralbelix.driver.domain.models.driver_earnings.balance

import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionDay
import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionHistory
import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionWeek

data class BalanceDetails(
    var amount: Double,
    var amountFormatted: String,
    var instantPayoutEnabled: Boolean = false,
    var explanation: String? = null,
    var period: String? = null,
    var description: String? = null,
    var hasError: Boolean = false,
    var minAmountDue: String? = null,
    var payableUntil: String? = null,
    var overdueDays: Int? = null,
    var howDoIPayUrl: String? = null,
    var transactionHistory: BalanceTransactionHistory? = null
) : BalanceDetailsItem {

    override val viewType = 0

    /**
     * A null history stays null. For example, two weeks with 5 and 3 transactions become two weeks
     * still reporting 5 and 3, but with no days.
     */
    fun hollowClone() : BalanceDetails {
        return BalanceDetails(
            amount,
            amountFormatted,
            instantPayoutEnabled,
            explanation,
            period,
            description,
            hasError,
            minAmountDue,
            payableUntil,
            overdueDays,
            howDoIPayUrl,
            transactionHistory?.let { emptyWeeks(it) }
        )
    }

    private fun emptyWeeks(it: BalanceTransactionHistory): BalanceTransactionHistory {
        return BalanceTransactionHistory(
            emptyWeeks(it.weeks)
        )
    }

    private fun emptyWeeks(weeks: List<BalanceTransactionWeek>) : List<BalanceTransactionWeek> {
        val out = mutableListOf<BalanceTransactionWeek>()
        weeks.forEach {
            out.add(empty(it))
        }
        return out
    }

    /**
     * numberOfTransactions is copied unchanged, independent of the emptied data list.
     */
    private fun empty(it: BalanceTransactionWeek): BalanceTransactionWeek {
        return BalanceTransactionWeek(
            weekStart = it.weekStart,
            timeSpan = it.timeSpan,
            numberOfTransactions = it.numberOfTransactions,
            data = listOf<BalanceTransactionDay>()
        )
    }
}
