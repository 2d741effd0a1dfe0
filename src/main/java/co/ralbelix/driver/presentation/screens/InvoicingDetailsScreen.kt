/*
 * The invoicing details form, a VAT id and an email. The presenter fills both fields, reads them
 * back through invoiceNumberValue and invoiceEmailValue, shows or hides each field's validation
 * error, and turns the main button on or off.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen

interface InvoicingDetailsScreen : BaseScreen {
    fun initializeToolbar()
    fun setToolbarBack()
    fun setToolbarClose()
    fun showInvoiceVatId(vatId: String)
    fun showInvoiceEmail(email: String)
    fun invoiceNumberValue(): String
    fun invoiceEmailValue(): String
    fun closeKeyboard()
    fun showSuccessToast()
    fun finish()
    fun enableMainButton()
    fun disableMainButton()
    fun showEmailValidationError()
    fun hideEmailValidationError()
    fun showNumberValidationError()
    fun hideNumberValidationError()
    fun clearInvoicingEmailEditTextFocus()
    fun clearInvoicingNumberEditTextFocus()
}
