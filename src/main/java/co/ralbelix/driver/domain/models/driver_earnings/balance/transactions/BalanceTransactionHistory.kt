/*
 * Balance transaction history as a list of weeks, each holding its days.
 */
package co.ralbelix.driver.domain.models.driver_earnings.balance.transactions

import java.io.Serializable

class BalanceTransactionHistory(val weeks: List<BalanceTransactionWeek>) : Serializable
