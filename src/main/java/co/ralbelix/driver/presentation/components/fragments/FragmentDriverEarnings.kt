/*
 * The Earnings tab, holding today's and this week's pages as child fragments and showing one at a
 * time. DriverEarningsPresenter loads the data. It drives loading, error and content visibility,
 * and hands both pages' details to showTabs. A tab tap shows its page and then tells the presenter
 * which mode was chosen. A recreated fragment runs the same setup as a new one.
 */
package co.ralbelix.driver.presentation.components.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.DriverEarningsDetails
import co.ralbelix.driver.presentation.components.fragments.FragmentDriverEarningsDetails.Mode
import co.ralbelix.driver.presentation.presenters.DriverEarningsPresenter
import co.ralbelix.driver.presentation.screens.DriverEarningsScreen

/**
 * The Earnings tab: today's and this week's pages, one shown at a time.
 */
class FragmentDriverEarnings : BaseFragment(), DriverEarningsScreen {

    private val content: View by bind(R.id.earnings_contentLayout)
    private val loading: RotateLoading by bind(R.id.earnings_loading)
    private val error: View by bind(R.id.earnings_errorLayout)
    /**
     * Lazy because the tab views exist only after onCreateView; its first read is in initialize.
     */
    private val tabs: Map<Mode, View> by lazy {
        mapOf(Mode.DAILY to requireView().findViewById(R.id.earnings_todayTab), Mode.WEEKLY to requireView().findViewById(R.id.earnings_thisWeekTab))
    }

    private val presenter = DriverEarningsPresenter(this)

    override fun getAppContext(): Context? = activity?.applicationContext
    override fun getScreenContext(): Context? = activity

    override fun contentView(): Int = R.layout.fragment_driver_earnings

    override fun initialize() {
        requireView().findViewById<View>(R.id.earnings_retryButton).setOnClickListener { presenter.retryClicked() }
        tabs.forEach { (mode, tab) ->
            tab.setOnClickListener {
                showPage(mode)
                presenter.onEarningsTabSelected(mode)
            }
        }
        presenter.initialize()
    }

    /**
     * Recreation runs full setup again, so the presenter reloads rather than reading the saved
     * bundle.
     */
    override fun restore(savedInstanceState: Bundle) = initialize()

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun showTabs(today: DriverEarningsDetails, thisWeek: DriverEarningsDetails) {
        childFragmentManager.beginTransaction()
            .replace(R.id.earnings_pagesContainer, FragmentDriverEarningsDetails.newInstance(Mode.DAILY, today), Mode.DAILY.name)
            .add(R.id.earnings_pagesContainer, FragmentDriverEarningsDetails.newInstance(Mode.WEEKLY, thisWeek), Mode.WEEKLY.name)
            .commitNow()
        showPage(Mode.DAILY)
    }

    private fun showPage(mode: Mode) {
        childFragmentManager.run {
            beginTransaction().apply {
                // One transaction shows the chosen page and hides the other; a mode with no page
                // yet is skipped.
                Mode.values().forEach { m -> findFragmentByTag(m.name)?.let { if (m == mode) show(it) else hide(it) } }
            }.commitNow()
        }
        // Marks only the chosen tab selected.
        tabs.forEach { (m, tab) -> tab.isSelected = m == mode }
    }

    override fun showData() {
        content.visibility = View.VISIBLE
    }

    override fun showError() {
        // Stops the spinner before showing the error, so the two are never visible together from
        // this call.
        hideLoading()
        error.visibility = View.VISIBLE
    }

    override fun showLoading() {
        // A retry's loading clears any error shown before.
        error.visibility = View.GONE
        loading.visibility = View.VISIBLE
        loading.start()
    }

    override fun hideLoading() {
        loading.stop()
        loading.visibility = View.GONE
    }

    override fun showSimpleError(error: Error?) {}

    override fun showNoInternetError() {}
}
