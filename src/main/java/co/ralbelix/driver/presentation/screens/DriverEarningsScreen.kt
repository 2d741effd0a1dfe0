/*
 * The earnings view: the presenter hands it today's and this week's details for the tabs, then
 * shows the data or an error.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.domain.models.driver_earnings.DriverEarningsDetails

interface DriverEarningsScreen : BaseScreen {
    fun showTabs(today: DriverEarningsDetails, thisWeek: DriverEarningsDetails)
    fun showData()
    fun showError()
}
