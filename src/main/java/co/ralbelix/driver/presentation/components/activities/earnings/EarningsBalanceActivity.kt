/*
 * Shows the driver's balance as a plain vertical list driven by the presenter. showData rebuilds
 * the whole list from a BalanceDetails and keeps that object, so it can be saved and handed back
 * to presenter.restore after a recreate. A week row asks the presenter for its days, which arrive
 * later through showWeek at that row's list position. Week contents and header updates are posted
 * on one main-thread handler with the delay the presenter gives, and all pending posts are dropped
 * on destroy. The instant-payment confirmation returns through onActivityResult, possibly carrying
 * a new balance.
 */
package co.ralbelix.driver.presentation.components.activities.earnings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionWeek
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.activities.TBActivity
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.EarningsBalancePresenter
import co.ralbelix.driver.presentation.screens.EarningsBalanceScreen

/**
 * My balance: the header (list index 0), a title (1), then the weeks, each expanding into its days
 * and their transactions.
 */
class EarningsBalanceActivity : TBActivity(), EarningsBalanceScreen {

    private val items: LinearLayout by bind(R.id.list_itemsLayout)
    private val loading: RotateLoading by bind(R.id.list_loading)
    private val error: View by bind(R.id.list_errorLayout)
    private val handler = Handler(Looper.getMainLooper())
    private val presenter by lazy { EarningsBalancePresenter(this) }
    /**
     * Null until the first showData, and only a non-null balance is saved.
     */
    private var balance: BalanceDetails? = null

    override fun getCurrentPresenter(): Presenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_list)
        // Retry goes to the presenter. A recreate with a saved balance restores it; any other
        // start initializes from scratch.
        findViewById<View>(R.id.list_retryButton).setOnClickListener { presenter.onRetry() }
        (savedInstanceState?.getSerializable(Navigator.EXTRA_BALANCE) as? BalanceDetails)?.let { presenter.restore(it) } ?: presenter.initialize()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        balance?.let { outState.putSerializable(Navigator.EXTRA_BALANCE, it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored. A missing or mistyped balance extra reaches the
        // presenter as null, with the result code reduced to a success flag.
        if (requestCode == EarningsBalancePresenter.CONFIRMATION_REQUEST_CODE) {
            presenter.handleResponseData(resultCode == RESULT_OK, data?.getSerializableExtra(Navigator.EXTRA_BALANCE) as? BalanceDetails)
        }
    }

    override fun onDestroy() {
        // Pending posts are dropped first, so no delayed week or header update runs after the
        // presenter is destroyed.
        handler.removeCallbacksAndMessages(null)
        presenter.destroy()
        super.onDestroy()
    }

    override fun showData(balance: BalanceDetails) {
        this.balance = balance
        items.removeAllViews()
        // The header must be child 0 because bindHeader reads getChildAt(0). The title is child 1,
        // so the first week sits at list index 2 with weekIndex 0.
        items.addView(layoutInflater.inflate(R.layout.row_balance_header, items, false))
        bindHeader()
        items.addEarningsRow(getString(R.string.balanceTransactionsKey))
        // weekIndex is the week's position in the history. The list index is read only when the
        // row is tapped and is passed on to showWeek.
        balance.transactionHistory?.weeks?.forEachIndexed { weekIndex, week ->
            items.addWeekRow(week.timeSpan) { listIndex -> presenter.onWeekDataRequested(weekIndex, listIndex) }
        }
    }

    /**
     * The instant payment button stays disabled from its tap until the header is bound again.
     */
    private fun bindHeader() {
        // Does nothing before the first showData.
        val balance = balance ?: return
        val header = items.getChildAt(0)
        header.findViewById<TextView>(R.id.balanceHeader_amountText).text = balance.amountFormatted
        header.findViewById<TextView>(R.id.balanceHeader_periodText).text = balance.period
        header.findViewById<TextView>(R.id.balanceHeader_descriptionText).text = balance.description
        header.findViewById<View>(R.id.balanceHeader_instantPaymentButton).apply {
            visibility = if (balance.instantPayoutEnabled) View.VISIBLE else View.GONE
            // Enabled again on every bind, so refreshRecyclerHeader or updateRecyclerHeader is
            // what makes the button usable again after a tap.
            isEnabled = true
            setOnClickListener {
                isEnabled = false
                presenter.onInstantPaymentClicked()
            }
        }
    }

    override fun showWeek(weekIndex: Int, listIndex: Int, data: BalanceTransactionWeek, delay: Long) {
        handler.postDelayed({
            // weekDays clears the week's day layout first, so a repeated answer replaces the days
            // instead of doubling them.
            items.weekDays(listIndex).apply {
                data.data.forEach { day ->
                    addEarningsRow(day.date)
                    // Each day is a title row followed by one row per transaction, and a tap on a
                    // transaction passes its url to the presenter.
                    day.transactions.forEach { addEarningsRow("${it.description}  ${it.amount}") { presenter.onTransactionClicked(it.url) } }
                }
            }
        }, delay)
    }

    override fun refreshRecyclerHeader(delay: Long) {
        handler.postDelayed({ bindHeader() }, delay)
    }

    override fun updateRecyclerHeader(balance: BalanceDetails, delay: Long) {
        handler.postDelayed({
            // The balance is replaced only when the post runs, so a save before that keeps the
            // previous balance.
            this.balance = balance
            bindHeader()
        }, delay)
    }

    override fun showExpectedErrorDialog() = Dialogs.showErrorDialog(this, getString(R.string.instantPaymentUnavailableKey))

    /**
     * Shown with a null message, leaving the text to the shared error dialog.
     */
    override fun showUnexpectedErrorDialog() = Dialogs.showErrorDialog(this, null)

    override fun showError() {
        hideLoading()
        error.visibility = View.VISIBLE
    }

    override fun showLoading() {
        error.visibility = View.GONE
        loading.visibility = View.VISIBLE
        loading.start()
    }

    override fun hideLoading() {
        loading.stop()
        loading.visibility = View.GONE
    }

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    /**
     * These stay empty; this screen's failures go through showError and the two dialog methods.
     */
    override fun showSimpleError(error: Error?) {}

    override fun showNoInternetError() {}
}
