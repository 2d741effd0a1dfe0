/*
 * Runs the invoicing details form: it loads the account, shows its VAT id and invoice email,
 * validates both fields and sends edits back as an account update. Requests go out through the two
 * use cases. Their results return as events on the UI bus and reach the @Subscribe handlers, so
 * the presenter must be registered from initialize until destroy. Each request shows the loading
 * indicator and each result handler hides it. A successful update closes the screen, and saved
 * state carries the two field texts and the toolbar flag through a Bundle.
 */
package co.ralbelix.driver.presentation.presenters

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.common.presentation.utils.Validators
import co.ralbelix.driver.data.repository.Account.AccountRepository
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase
import co.ralbelix.driver.domain.interactors.Account.UpdateAccountUseCase
import co.ralbelix.driver.domain.models.Account.AccountResponse
import co.ralbelix.driver.domain.models.Account.UpdateAccount
import co.ralbelix.driver.domain.models.errors.GetAccountError
import co.ralbelix.driver.domain.models.errors.UpdateAccountError
import co.ralbelix.driver.presentation.screens.InvoicingDetailsScreen

import com.squareup.otto.Subscribe

import java.util.HashMap

class InvoicingDetailsPresenter(
    private val invoicingDetailsScreen: InvoicingDetailsScreen,
    private val accountUseCase: AccountUseCase = AccountUseCase(AccountRepository),
    private val updateAccountUseCase: UpdateAccountUseCase = UpdateAccountUseCase(AccountRepository),
    private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())
) : BasePresenter(), Presenter {

    companion object {
        @VisibleForTesting
        const val KEY_EXTRA_INVOICE_VAT_ID: String = "key_invoice_vat_id"
        @VisibleForTesting
        const val KEY_EXTRA_INVOICE_EMAIL: String = "key_invoice_email"
        @VisibleForTesting
        const val KEY_EXTRA_BACK_ARROW: String = "key_back_arrow"
    }

    override fun getScreen(): BaseScreen = invoicingDetailsScreen

    /**
     * Registration comes before getAccount, so the account response or error posted on the UI bus
     * has a subscriber to reach.
     */
    fun initialize(showBackArrow: Boolean) {
        setOrientation()
        uiBus.register(this)
        getAccount()
        initializeToolbar(showBackArrow)
    }

    private fun initializeToolbar(showBackArrow: Boolean) {
        invoicingDetailsScreen.run {
            initializeToolbar()
            // The flag picks a back arrow when true and a close icon when false.
            if (showBackArrow) setToolbarBack() else setToolbarClose()
        }
    }

    override fun start() {
        // no-op
    }

    override fun stop() {
        // no-op
    }

    override fun pause() {
        // no-op
    }

    override fun resume() {
        // no-op
    }

    /**
     * Undoes the registration from initialize, after which the handlers below no longer receive
     * account events.
     */
    override fun destroy() {
        uiBus.unregister(this)
        uiBus.unregister(stateSubscriber)
    }

    override fun onReloginError() {
        // no-op
    }

    override fun getAnalyticsScreenName(): String? = null

    //region [calls sending]
    private fun getAccount() {
        invoicingDetailsScreen.showLoading()
        accountUseCase.getAccount()
    }

    //endregion
    //region [calls receiving]
    @Subscribe
    fun onAccountResponse(response: AccountResponse) {
        invoicingDetailsScreen.hideLoading()
        // A null VAT id or email is shown as an empty field.
        response.account.run {
            invoicingDetailsScreen.run {
                showInvoiceVatId(invoiceVatId.orEmpty())
                showInvoiceEmail(invoiceEmail.orEmpty())
            }
        }
        // Validation reads the values just written to the screen, and empty fields are skipped, so
        // an account without invoicing data shows no errors.
        validateInputs()
    }

    @Subscribe
    fun onAccountError(error: GetAccountError) {
        invoicingDetailsScreen.run {
            hideLoading()
            showSimpleError(error)
        }
    }

    /**
     * A successful update ends the flow: it hides the keyboard, confirms with a toast and finishes
     * the screen.
     */
    @Subscribe
    fun onUpdateAccountResponse(response: UpdateAccount) {
        invoicingDetailsScreen.run {
            hideLoading()
            closeKeyboard()
            showSuccessToast()
            finish()
        }
    }

    @Subscribe
    fun onUpdateAccountError(error: UpdateAccountError) {
        invoicingDetailsScreen.run {
            hideLoading()
            showSimpleError(error)
        }
    }
    //endregion

    fun updateAccountWithInvoicingData(validEmail: Boolean, validInvoicingNumber: Boolean) {
        // The keyboard closes even when either flag is false, and in that case nothing is sent and
        // no error is shown here.
        invoicingDetailsScreen.closeKeyboard()
        if (validEmail && validInvoicingNumber) {
            invoicingDetailsScreen.showLoading()
            // The values are read from the screen at send time under the keys the update call
            // receives, not taken from the caller, which only passes validity flags.
            val params = HashMap<String, String>().apply {
                put("invoice_vat_id", invoicingDetailsScreen.invoiceNumberValue())
                put("invoice_email", invoicingDetailsScreen.invoiceEmailValue())
            }
            updateAccountUseCase.updateAccount(params)
        }
    }

    /**
     * Writes under the same keys that fillFields reads on restore.
     */
    fun onSaveInstance(outState: Bundle, hasBackArrow: Boolean) {
        outState.run {
            putString(KEY_EXTRA_INVOICE_VAT_ID, invoicingDetailsScreen.invoiceNumberValue())
            putString(KEY_EXTRA_INVOICE_EMAIL, invoicingDetailsScreen.invoiceEmailValue())
            putBoolean(KEY_EXTRA_BACK_ARROW, hasBackArrow)
        }
    }

    fun onRestoreInstance(bundle: Bundle) {
        fillFields(bundle)
    }

    private fun fillFields(savedInstanceState: Bundle) {
        savedInstanceState.run {
            invoicingDetailsScreen.run {
                // getString gives null for a missing key, which becomes an empty field, and
                // getBoolean gives false, so a bundle without the flag gets the close icon.
                showInvoiceVatId(getString(KEY_EXTRA_INVOICE_VAT_ID).orEmpty())
                showInvoiceEmail(getString(KEY_EXTRA_INVOICE_EMAIL).orEmpty())
                initializeToolbar(getBoolean(KEY_EXTRA_BACK_ARROW))
            }
        }
    }

    /**
     * A null length never disables the button, and only an exact zero does. For example, (0, 5)
     * and (null, 0) disable it, while (3, 7) and (null, null) enable it.
     */
    fun fieldsUpdated(invoiceNumberLength: Int?, emailLength: Int?) {
        if ((invoiceNumberLength != null && invoiceNumberLength == 0) || (emailLength != null && emailLength == 0)) {
            invoicingDetailsScreen.disableMainButton()
        } else {
            invoicingDetailsScreen.enableMainButton()
        }
    }

    fun validateInputs() {
        validateEmail()
        validateInvoicingNumber()
    }

    /**
     * An empty email leaves the current error state unchanged. Otherwise the error is shown or
     * hidden according to isEmailValid.
     */
    private fun validateEmail() {
        val invoicingEmail = invoicingDetailsScreen.invoiceEmailValue()
        if (invoicingEmail.isNotEmpty()) {
            if (isEmailValid()) {
                invoicingDetailsScreen.hideEmailValidationError()
            } else {
                invoicingDetailsScreen.showEmailValidationError()
            }
        }
    }

    /**
     * Works the same way as validateEmail, but for the number field and isInvoicingNumberValid.
     */
    private fun validateInvoicingNumber() {
        val invoicingNumber = invoicingDetailsScreen.invoiceNumberValue()
        if (invoicingNumber.isNotEmpty()) {
            if (isInvoicingNumberValid()) {
                invoicingDetailsScreen.hideNumberValidationError()
            } else {
                invoicingDetailsScreen.showNumberValidationError()
            }
        }
    }

    fun isEmailValid(): Boolean {
        val invoicingEmail = invoicingDetailsScreen.invoiceEmailValue()
        return Validators.isEmailValid(invoicingEmail)
    }

    /**
     * Both validity checks read the live screen text on every call, so they reflect edits made
     * since the last validateInputs.
     */
    fun isInvoicingNumberValid(): Boolean {
        val invoicingNumber = invoicingDetailsScreen.invoiceNumberValue()
        return Validators.isInvoicingNumberMxValid(invoicingNumber)
    }

    /**
     * Focusing a field clears only its own error, which returns only on the next validateInputs.
     */
    fun onInvoiceNumberEditTextBoxFocused() {
        invoicingDetailsScreen.hideNumberValidationError()
    }

    fun onInvoiceEmailEditTextBoxFocused() {
        invoicingDetailsScreen.hideEmailValidationError()
    }

    fun clearFieldFocus() {
        invoicingDetailsScreen.run {
            clearInvoicingEmailEditTextFocus()
            clearInvoicingNumberEditTextFocus()
        }
    }

}
