/*
 * The past weeks' earnings list, set all at once, and the breakdown of one week, shown when asked
 * for.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.domain.models.driver_earnings.chart.EarningsBreakdown
import co.ralbelix.driver.domain.models.driver_earnings.past_weeks.PastWeekEarnings

interface PastWeeksEarningsScreen : BaseScreen {
    fun setListData(data: ArrayList<PastWeekEarnings>)
    fun showBreakdown(breakdown: EarningsBreakdown)
}
