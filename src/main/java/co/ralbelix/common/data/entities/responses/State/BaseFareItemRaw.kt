/*
 * Holds one raw fare line that carries its own type and description, and maps it to a ReceiptItem.
 * FareItemRaw converts its list of these lines.
 */
package co.ralbelix.common.data.entities.responses.State

import co.ralbelix.domain.common.models.state.ReceiptItem
import java.io.Serializable

data class BaseFareItemRaw(
  private val type: String?,
  private val description: String?,
  private val is_percent: Boolean,
  val amount: Double,
  val formatted: String
): Serializable {
  fun toReceiptItem(): ReceiptItem {
    return ReceiptItem(
      type,
      description,
      is_percent,
      amount.toFloat(),
      formatted
    )
  }
}
