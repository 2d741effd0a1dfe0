/*
 * Lists the past weeks' earnings passed in the launching intent, one tappable row per week, and
 * opens a week's breakdown in a dialog. PastWeeksEarningsPresenter receives the list in initialize
 * and hands it back through setListData. A row tap goes to onItemClicked, and showBreakdown is the
 * screen call that opens the dialog.
 */
package co.ralbelix.driver.presentation.components.activities.earnings

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.chart.EarningsBreakdown
import co.ralbelix.driver.domain.models.driver_earnings.past_weeks.PastWeekEarnings
import co.ralbelix.driver.presentation.components.activities.TBActivity
import co.ralbelix.driver.presentation.components.fragments.FragmentEarnings
import co.ralbelix.driver.presentation.components.fragments.FragmentEarningsBreakdown
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.PastWeeksEarningsPresenter
import co.ralbelix.driver.presentation.screens.PastWeeksEarningsScreen

/**
 * The past weeks' earnings; a week opens its breakdown.
 */
class PastWeeksEarningsActivity : TBActivity(), PastWeeksEarningsScreen {

    private val items: LinearLayout by bind(R.id.list_itemsLayout)
    private val presenter by lazy { PastWeeksEarningsPresenter(this) }

    override fun getCurrentPresenter(): Presenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_list)
        // Generic types are erased, so only the ArrayList shape is checked here; a missing extra
        // makes the cast throw.
        @Suppress("UNCHECKED_CAST")
        presenter.initialize(intent.getSerializableExtra(Navigator.EXTRA_WEEKS) as ArrayList<PastWeekEarnings>)
    }

    /**
     * Each call appends rows, one per week. The text is period and total joined by two spaces:
     * "Week 12" and "€84.00" give "Week 12  €84.00".
     */
    override fun setListData(data: ArrayList<PastWeekEarnings>) = data.forEach { week ->
        items.addEarningsRow("${week.breakdown.timePeriod}  ${week.breakdown.totalAmount}") { presenter.onItemClicked(week) }
    }

    override fun showBreakdown(breakdown: EarningsBreakdown) =
        FragmentEarningsBreakdown.asFragmentDialog(this, FragmentEarnings.Mode.THIS_WEEK, breakdown).show()

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    /**
     * Nothing here loads or fails, so these callbacks do nothing.
     */
    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showSimpleError(error: Error?) {}

    override fun showNoInternetError() {}
}
