/*
 * One week's transactions grouped by day, the answer getWeeklyTransactions posts.
 */
package co.ralbelix.driver.domain.models.driver_earnings.balance

import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionDay

class BalanceDetailsTransactions(val days: List<BalanceTransactionDay>)
