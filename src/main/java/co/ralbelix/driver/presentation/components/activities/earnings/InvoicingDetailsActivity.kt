/*
 * Edits the driver's tax id and invoicing e-mail and saves them through InvoicingDetailsPresenter,
 * which decides everything this activity shows. Every text change sends both field lengths to the
 * presenter, which enables or disables the save button. Gaining focus reports which field was
 * entered, and losing focus asks for validation. Save clears focus, then passes the presenter's
 * own e-mail and number checks back to it to update the account. Whether the toolbar reads as back
 * or close comes from the launching intent, which is also handed to the presenter with the saved
 * state.
 */
package co.ralbelix.driver.presentation.components.activities.earnings

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.activities.TBActivity
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.InvoicingDetailsPresenter
import co.ralbelix.driver.presentation.screens.InvoicingDetailsScreen

/**
 * The driver's tax id and invoicing e-mail, checked as they are typed and left, and saved to the
 * account.
 */
class InvoicingDetailsActivity : TBActivity(), InvoicingDetailsScreen {

    private val toolbarButton: TextView by bind(R.id.invoicing_toolbarButton)
    private val vatId: EditText by bind(R.id.invoicing_vatIdEdit)
    private val email: EditText by bind(R.id.invoicing_emailEdit)
    private val vatIdError: View by bind(R.id.invoicing_vatIdErrorText)
    private val emailError: View by bind(R.id.invoicing_emailErrorText)
    private val saveButton: View by bind(R.id.invoicing_saveButton)
    private val loading: RotateLoading by bind(R.id.invoicing_loading)
    private val presenter by lazy { InvoicingDetailsPresenter(this) }
    /**
     * Read from the intent on every access; false when the extra is absent.
     */
    private val showBackArrow get() = intent.getBooleanExtra(Navigator.EXTRA_SHOW_BACK_ARROW, false)

    override fun getCurrentPresenter(): Presenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoicing_details)
        // One watcher serves both fields, so an edit in either sends both lengths: typing the
        // first character of the e-mail next to a 9-character id sends (9, 1).
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Only lengths reach the presenter here; the texts themselves are read later through
            // invoiceNumberValue and invoiceEmailValue.
            override fun afterTextChanged(s: Editable) = presenter.fieldsUpdated(vatId.length(), email.length())
        }
        // Watchers are attached before initialize, so text the presenter puts in through
        // showInvoiceVatId or showInvoiceEmail also fires fieldsUpdated.
        vatId.addTextChangedListener(watcher)
        email.addTextChangedListener(watcher)
        // Entering a field and leaving it call different presenter methods; leaving either field
        // runs the same validateInputs.
        vatId.setOnFocusChangeListener { _, focused -> if (focused) presenter.onInvoiceNumberEditTextBoxFocused() else presenter.validateInputs() }
        email.setOnFocusChangeListener { _, focused -> if (focused) presenter.onInvoiceEmailEditTextBoxFocused() else presenter.validateInputs() }
        saveButton.setOnClickListener {
            // Focus is handed to the presenter to clear before the checks are read, so a field
            // still being edited is left first.
            presenter.clearFieldFocus()
            // Argument order is the e-mail check first, then the tax id check.
            presenter.updateAccountWithInvoicingData(presenter.isEmailValid(), presenter.isInvoicingNumberValid())
        }
        presenter.initialize(showBackArrow)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super, adding the presenter's state and the back-arrow flag to the same
        // bundle.
        presenter.onSaveInstance(outState, showBackArrow)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Android calls this after onCreate, so the presenter is already initialized when it is
        // restored. The views' restored text also passes through the watcher.
        presenter.onRestoreInstance(savedInstanceState)
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    /**
     * The toolbar button always finishes the screen; only its label changes between back and
     * close.
     */
    override fun initializeToolbar() = toolbarButton.setOnClickListener { finish() }

    override fun setToolbarBack() = toolbarButton.setText(R.string.invoicingBackKey)

    override fun setToolbarClose() = toolbarButton.setText(R.string.closeKey)

    override fun showInvoiceVatId(vatId: String) = this.vatId.setText(vatId)

    override fun showInvoiceEmail(email: String) = this.email.setText(email)

    override fun invoiceNumberValue() = vatId.text.toString()

    override fun invoiceEmailValue() = email.text.toString()

    override fun closeKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun showSuccessToast() = Toast.makeText(this, R.string.invoicingSavedKey, Toast.LENGTH_SHORT).show()

    override fun enableMainButton() {
        saveButton.isEnabled = true
    }

    override fun disableMainButton() {
        saveButton.isEnabled = false
    }

    override fun showEmailValidationError() {
        // The error views toggle between VISIBLE and GONE, so a hidden message takes no space in
        // the layout.
        emailError.visibility = View.VISIBLE
    }

    override fun hideEmailValidationError() {
        emailError.visibility = View.GONE
    }

    override fun showNumberValidationError() {
        vatIdError.visibility = View.VISIBLE
    }

    override fun hideNumberValidationError() {
        vatIdError.visibility = View.GONE
    }

    override fun clearInvoicingEmailEditTextFocus() = email.clearFocus()

    override fun clearInvoicingNumberEditTextFocus() = vatId.clearFocus()

    /**
     * Shows only the spinner; it does not change whether save is enabled.
     */
    override fun showLoading() {
        loading.visibility = View.VISIBLE
        loading.start()
    }

    override fun hideLoading() {
        loading.stop()
        loading.visibility = View.GONE
    }

    /**
     * The error's message text is passed straight into the dialog.
     */
    override fun showSimpleError(error: Error) = Dialogs.showErrorDialog(this, error.message)

    override fun showNoInternetError() = Dialogs.simpleNoInternet(this)

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext
}
