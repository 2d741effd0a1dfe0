/*
 * Holds a ride receipt's total and its optional fare sections, with checks that decide which parts
 * have something to show. Amount checks need a positive value, section checks need a non-empty
 * item list, and hasBreakDown combines surge, promo, extra charges and tolls.
 */
package co.ralbelix.domain.common.models.state

import java.io.Serializable

data class Receipt(
    val total: ReceiptItem,
    val payable: ReceiptItem?,
    val rideFare: ReceiptItem?,
    val rideFareWithoutPromo: ReceiptItem?,
    val basic: FareItem?,
    val surge: FareItem?,
    val promo: FareItem?,
    val extraCharges: FareItem?,
    val tolls: FareItem?,
    val isShowRoundingDisclaimer: Boolean,
    val isTollsIncluded: Boolean
) : Serializable {
    fun hasPayable() = payable != null && payable.amount > 0
    fun hasRideFare() = rideFare != null && rideFare.amount > 0
    fun hasRideFareWithoutPromo() = rideFareWithoutPromo != null && rideFareWithoutPromo.amount > 0
    /**
     * A null basic section gives true here, because null is not equal to 0f; only an amount of
     * exactly zero gives false.
     */
    fun hasBasic() = basic?.fareReceiptItem?.amount != 0f
    fun hasSurge() = surge != null && surge.items.isNotEmpty()
    fun hasPromo() = promo != null && promo.items.isNotEmpty()
    fun hasExtraCharges() = extraCharges != null && extraCharges.items.isNotEmpty()
    fun hasTollsWithItems() = hasTolls() && tolls != null && tolls.items.isNotEmpty()
    fun hasTolls() = tolls != null &&
            tolls.fareReceiptItem.amount > 0
    fun hasBreakDown() = hasSurge() || hasPromo() || hasExtraCharges() || hasTolls()
}
