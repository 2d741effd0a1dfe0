/*
 * A transaction week with its count and days; as a data class its equality covers all four fields.
 */
package co.ralbelix.driver.domain.models.driver_earnings.balance.transactions

import java.io.Serializable

data class BalanceTransactionWeek(
    val weekStart: String,
    val timeSpan: String,
    val numberOfTransactions: Int,
    val data: List<BalanceTransactionDay>
) : Serializable
