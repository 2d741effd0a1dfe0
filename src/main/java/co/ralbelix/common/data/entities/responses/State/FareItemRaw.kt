/*
 * Maps a typed group of raw fare lines and its total to a FareItem.
 */
package co.ralbelix.common.data.entities.responses.State

import co.ralbelix.domain.common.models.state.FareItem
import java.io.Serializable

data class FareItemRaw(
  private val type: String?,
  val items: List<BaseFareItemRaw>,
  private val total: AmountItemRaw
) : Serializable {

  fun toFareItem(): FareItem {
    return FareItem(
      type,
      items.map { it.toReceiptItem() },
      total.toReceiptItem(this.type, null)
    )
  }
}
