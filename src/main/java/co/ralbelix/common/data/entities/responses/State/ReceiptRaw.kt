/*
 * Holds a raw receipt and maps it to a Receipt by passing each amount and fare group through its
 * own mapper. Absent optional parts stay null.
 */
package co.ralbelix.common.data.entities.responses.State

import co.ralbelix.domain.common.models.state.Receipt
import java.io.Serializable

data class ReceiptRaw(
  private val payable: AmountItemRaw?,
  private val ridefare: AmountItemRaw?,
  val ride_fare_without_promo: AmountItemRaw?,
  val total: AmountItemRaw,
  private val basic: FareItemRaw?,
  val surge: FareItemRaw?,
  private val promo: FareItemRaw?,
  private val extra_charges: FareItemRaw?,
  private val toll_charges: FareItemRaw?,
  private val show_rounding_disclaimer: Boolean?,
  private val fare_tolls_included: Boolean?
): Serializable {
  fun toReceipt(): Receipt {
    return Receipt(
      total = total.toReceiptItem(),
      payable = payable?.toReceiptItem(),
      rideFare = ridefare?.toReceiptItem(),
      rideFareWithoutPromo = ride_fare_without_promo?.toReceiptItem(),
      basic = basic?.toFareItem(),
      surge = surge?.toFareItem(),
      promo = promo?.toFareItem(),
      tolls = toll_charges?.toFareItem(),
      extraCharges = extra_charges?.toFareItem(),
      isShowRoundingDisclaimer = show_rounding_disclaimer ?: false,
      isTollsIncluded = fare_tolls_included ?: false
    )
  }
}
