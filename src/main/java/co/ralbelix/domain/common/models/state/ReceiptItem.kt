/*
 * Serializable receipt line keeping the raw float amount alongside its preformatted text.
 */
package co.ralbelix.domain.common.models.state

import java.io.Serializable

data class ReceiptItem(
    val type: String?,
    val description: String?,
    val isPercent: Boolean,
    val amount: Float,
    val amountFormatted:String
): Serializable
