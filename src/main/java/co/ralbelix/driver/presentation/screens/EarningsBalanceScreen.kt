/*
 * The balance view: showData fills it, and showWeek adds one week of transactions, with weekIndex
 * for the week and listIndex for its place in the list. The delay arguments put each update off by
 * the given amount.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionWeek

interface EarningsBalanceScreen : BaseScreen {
    fun showData(balance: BalanceDetails)
    fun showError()
    fun showWeek(weekIndex: Int, listIndex: Int, data: BalanceTransactionWeek, delay: Long)
    fun refreshRecyclerHeader(delay: Long)
    fun updateRecyclerHeader(balance: BalanceDetails, delay: Long)
    fun showExpectedErrorDialog()
    fun showUnexpectedErrorDialog()
}
