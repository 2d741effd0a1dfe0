/*
 * Shows an instant payout for the driver to confirm and runs it through
 * InstantPaymentConfirmationPresenter, with the activity acting only as the screen that presenter
 * drives. The offer arrives in the launching intent. The presenter formats it into the five texts
 * of showData. A confirm tap goes back to the presenter, which answers through the spinner, toast,
 * dialog and finish calls. The only place that sets a result is finishWithUpdatedBalanceDetails,
 * which returns RESULT_OK with a BalanceDetails for the calling screen.
 */
package co.ralbelix.driver.presentation.components.activities.earnings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentConfirmationResponse
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.activities.TBActivity
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.InstantPaymentConfirmationPresenter
import co.ralbelix.driver.presentation.screens.InstantPaymentConfirmationScreen

/**
 * Shows the instant payout offered and executes it on confirm; the balance after it goes back to
 * the balance screen as the result.
 */
class InstantPaymentConfirmationActivity : TBActivity(), InstantPaymentConfirmationScreen {

    private val spinner: RotateLoading by bind(R.id.instantPayment_spinner)
    private val confirmButton: View by bind(R.id.instantPayment_confirmButton)
    /**
     * Created on first use, which is in onCreate, so the bound views it may reach already exist
     * behind setContentView.
     */
    private val presenter by lazy { InstantPaymentConfirmationPresenter(this) }

    override fun getCurrentPresenter(): Presenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instant_payment_confirmation)
        confirmButton.setOnClickListener { presenter.onConfirmClicked() }
        // The extra is required: if it is absent, the cast of null to this non-null type throws
        // before the presenter sees anything.
        presenter.initialize(intent.getSerializableExtra(Navigator.EXTRA_INSTANT_PAYMENT) as InstantPaymentConfirmationResponse)
    }

    override fun onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.destroy()
        super.onDestroy()
    }

    override fun showData(finalAmount: String, incomeAmount: String, commissionAmount: String, beneficiary: String, iban: String) {
        // Pairs each text view id with its value so all five fields are set in one loop, looking
        // each view up by id at call time.
        mapOf(R.id.instantPayment_finalAmountText to finalAmount, R.id.instantPayment_incomeAmountText to incomeAmount,
            R.id.instantPayment_commissionAmountText to commissionAmount, R.id.instantPayment_beneficiaryText to beneficiary,
            R.id.instantPayment_ibanText to iban).forEach { (id, text) -> findViewById<TextView>(id).text = text }
    }

    override fun showSpinner() {
        // While the spinner runs the confirm button takes no taps, so a payout in progress cannot
        // be confirmed a second time from this screen.
        confirmButton.isEnabled = false
        spinner.visibility = View.VISIBLE
        spinner.start()
    }

    override fun hideSpinner() {
        // Re-enables confirm so the driver can try again once the presenter stops loading.
        confirmButton.isEnabled = true
        spinner.stop()
        spinner.visibility = View.GONE
    }

    override fun showSuccessToast() = Toast.makeText(this, R.string.instantPaymentSuccessKey, Toast.LENGTH_SHORT).show()

    override fun finishWithUpdatedBalanceDetails(balance: BalanceDetails, delay: Long) {
        // Result and finish run on the main thread after delay milliseconds; even with 0 they run
        // on a later loop pass, not inside this call.
        Handler(Looper.getMainLooper()).postDelayed({
            setResult(RESULT_OK, Intent().putExtra(Navigator.EXTRA_BALANCE, balance))
            finish()
        }, delay)
    }

    override fun showFailureDialog(balance: BalanceDetails) {
        // Not cancellable, so the OK button is the only way out, and it both dismisses the dialog
        // and hands the balance on to the presenter.
        TaxibeatDialog.Builder(this)
            .setTitle(getString(R.string.instantPaymentFailedKey))
            .setCanCancel(false)
            .addButton()
            .setText(R.string.OK)
            .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
            .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    presenter.onErrorAcknowledged(balance)
                }
            })
            .buildButton()
            .build()
            .show()
    }

    override fun showUnexpectedErrorDialog() = Dialogs.showErrorDialog(this, null)

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    /**
     * The presenter's generic loading calls map onto the spinner, so they also lock and unlock the
     * confirm button.
     */
    override fun showLoading() = showSpinner()

    override fun hideLoading() = hideSpinner()

    /**
     * These two screen callbacks show nothing here; failures reach the driver through
     * showFailureDialog or showUnexpectedErrorDialog.
     */
    override fun showSimpleError(error: Error?) {}

    override fun showNoInternetError() {}
}
