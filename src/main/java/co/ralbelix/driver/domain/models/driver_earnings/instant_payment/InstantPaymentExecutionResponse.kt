/*
 * Outcome of executing an instant payout, with the balance to show afterwards.
 */
package co.ralbelix.driver.domain.models.driver_earnings.instant_payment

import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails

class InstantPaymentExecutionResponse(val hasSucceeded: Boolean, val balanceDetails: BalanceDetails)
