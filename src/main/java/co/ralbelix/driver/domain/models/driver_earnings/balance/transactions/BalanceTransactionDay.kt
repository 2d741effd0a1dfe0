/*
 * A day of balance transactions under its date label; amounts and dates are kept as display
 * strings.
 */
package co.ralbelix.driver.domain.models.driver_earnings.balance.transactions

import java.io.Serializable

class BalanceTransactionDay(val date: String, val transactions: List<Transaction>) : Serializable {

    /**
     * A transaction of the day; url is its details page.
     */
    class Transaction(val description: String, val amount: String, val url: String) : Serializable
}
