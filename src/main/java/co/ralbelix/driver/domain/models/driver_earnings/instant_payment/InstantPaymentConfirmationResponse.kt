package co.ralbelix.driver.domain.models.driver_earnings.instant_payment

import java.io.Serializable

/**
 * The instant payout the server offers, shown for confirmation before it is executed.
 */
class InstantPaymentConfirmationResponse(
    val finalAmount: String,
    val incomeAmount: String,
    val commissionAmount: String,
    val beneficiary: String,
    val iban: String
) : Serializable
