/*
 * Groups one fare section's receipt items with its summary item.
 */
package co.ralbelix.domain.common.models.state

import java.io.Serializable

data class FareItem(
    val type: String?,
    val items: List<ReceiptItem>,
    val fareReceiptItem: ReceiptItem
) : Serializable
