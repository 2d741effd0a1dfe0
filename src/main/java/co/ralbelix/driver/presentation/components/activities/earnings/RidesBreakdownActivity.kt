/*
 * Shows the driver's rides grouped by week from an array in the launching intent, one expandable
 * row per week. The array is handed to RidesBreakdownPresenter before initialize. The presenter
 * answers with showBreakdown for the week rows. A week row tap reports its week and list position,
 * and showWeek fills in that week's days and rides. Tapping a ride passes its URL back to the
 * presenter.
 */
package co.ralbelix.driver.presentation.components.activities.earnings

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdown
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdownWeek
import co.ralbelix.driver.presentation.components.activities.TBActivity
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.RidesBreakdownPresenter
import co.ralbelix.driver.presentation.screens.RidesBreakdownScreen

/**
 * The driver's rides by week; a week expands into its days and rides, a ride opens its details.
 */
class RidesBreakdownActivity : TBActivity(), RidesBreakdownScreen {

    private val items: LinearLayout by bind(R.id.list_itemsLayout)
    private val presenter by lazy { RidesBreakdownPresenter(this) }

    override fun getCurrentPresenter(): Presenter = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_list)
        @Suppress("UNCHECKED_CAST")
        presenter.myRides = intent.getSerializableExtra(Navigator.EXTRA_WEEKS) as Array<RidesBreakdownWeek>
        presenter.initialize()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun showBreakdown(breakdown: RidesBreakdown) = breakdown.weeks.forEachIndexed { weekIndex, week ->
        items.addWeekRow(week.timeSpan) { listIndex -> presenter.onWeekBreakdownRequested(weekIndex, listIndex) }
    }

    /**
     * weekIndex is not used here; the days go under the row at listIndex.
     */
    override fun showWeek(weekIndex: Int, listIndex: Int, week: RidesBreakdownWeek) {
        items.weekDays(listIndex).apply {
            // Null days add nothing. Each day adds a plain date row followed by its rides.
            week.days?.forEach { day ->
                addEarningsRow(day.date)
                // A ride row reads description and amount joined by two spaces; tapping it sends
                // that ride's URL.
                day.rides.forEach { addEarningsRow("${it.description}  ${it.amount}") { presenter.onRideClicked(it.url) } }
            }
        }
    }

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showSimpleError(error: Error?) {}

    override fun showNoInternetError() {}
}
