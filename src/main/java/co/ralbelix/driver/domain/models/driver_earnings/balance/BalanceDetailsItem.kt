/*
 * Serializable list item type, where each implementer reports an integer viewType.
 */
package co.ralbelix.driver.domain.models.driver_earnings.balance

import java.io.Serializable

interface BalanceDetailsItem : Serializable {
    val viewType : Int
}
