package co.ralbelix.driver.domain.models.errors

import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails

/**
 * The server's refusal of an instant payout: its error answer carries the balance as it stands.
 */
class InstantPaymentFailureResponse(val balanceDetails: BalanceDetails)
