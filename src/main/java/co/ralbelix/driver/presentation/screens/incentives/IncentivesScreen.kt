/*
 * Display contract for the incentives tab, which extends TabScreen. It shows daily incentive
 * lists, scrolling, a calendar, error views and an information modal.
 */
package co.ralbelix.driver.presentation.screens.incentives

import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.driver.presentation.presenters.incentives.IncentivesPresenter
import co.ralbelix.driver.presentation.screens.TabScreen

import java.util.ArrayList

interface IncentivesScreen : TabScreen {
    /**
     * Receives the full list as an ArrayList, the filtered list as a MutableList, and the
     * presenter instance together.
     */
    fun setIncentivesAdapterData(
        dailyIncentives: ArrayList<DailyIncentives>,
        filteredIncentives: MutableList<DailyIncentives>,
        incentivesPresenter: IncentivesPresenter
    )

    fun scrollIncentivesToPosition(position: Int)
    fun showCalendar()
    fun hideCalendar()
    fun showErrorViews()
    fun showInformationModal()
}
