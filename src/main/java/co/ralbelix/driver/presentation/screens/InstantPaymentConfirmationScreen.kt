/*
 * The instant payout confirmation: the amounts, beneficiary and IBAN as strings, and a spinner
 * while it runs. When it finishes or fails, the screen returns or shows the BalanceDetails it is
 * handed.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails

interface InstantPaymentConfirmationScreen : BaseScreen {
    fun showData(finalAmount: String, incomeAmount: String, commissionAmount: String, beneficiary: String, iban: String)
    fun showSpinner()
    fun hideSpinner()
    fun showSuccessToast()
    fun finishWithUpdatedBalanceDetails(balance: BalanceDetails, delay: Long)
    fun showFailureDialog(balance: BalanceDetails)
    fun showUnexpectedErrorDialog()
}
