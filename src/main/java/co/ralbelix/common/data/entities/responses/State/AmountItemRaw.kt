/*
 * Holds a raw amount, its percent flag and display text, and maps them to a ReceiptItem.
 */
package co.ralbelix.common.data.entities.responses.State

import co.ralbelix.domain.common.models.state.ReceiptItem
import java.io.Serializable

data class AmountItemRaw(
  val is_percent: Boolean,
  val amount: Double,
  val formatted: String
) : Serializable {
  /**
   * The caller supplies type and description, and the Double amount is converted to Float.
   */
  fun toReceiptItem(type: String? = null, description: String? = null): ReceiptItem {
    return ReceiptItem(
      type,
      description,
      is_percent,
      amount.toFloat(),
      formatted
    )
  }
}
