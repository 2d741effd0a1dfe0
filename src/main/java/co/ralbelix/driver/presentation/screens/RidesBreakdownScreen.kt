/*
 * The rides breakdown view: showBreakdown sets the whole breakdown, and showWeek places one week's
 * data at a list position.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdown
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdownWeek

interface RidesBreakdownScreen : BaseScreen {
    fun showBreakdown(breakdown: RidesBreakdown)
    fun showWeek(weekIndex: Int, listIndex: Int, week: RidesBreakdownWeek)
}
