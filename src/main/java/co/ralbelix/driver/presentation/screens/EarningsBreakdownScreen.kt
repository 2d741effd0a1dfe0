/*
 * One period's earnings breakdown, current or past. Rides, commission and total are always shown,
 * while growth, surge, tolls, referrals and incentives can also be hidden. Growth shows as either
 * positive or negative.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen

interface EarningsBreakdownScreen : BaseScreen {
    fun showCurrentPeriod()
    fun showPastPeriod(timePeriod: String)
    fun hideGrowth()
    fun showPositiveGrowth(growth: String)
    fun showNegativeGrowth(growth: String)
    fun showRides(amount: String)
    fun showCommission(amount: String)
    fun showSurge(amount: String)
    fun hideSurge()
    fun showTolls(amount: String)
    fun hideTolls()
    fun showReferrals(amount: String)
    fun hideReferrals()
    fun showIncentives(amount: String)
    fun hideIncentives()
    fun showTotal(amount: String)
    fun fixSeparators()
}
