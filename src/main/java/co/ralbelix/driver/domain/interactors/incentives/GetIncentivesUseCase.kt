/*
 * Fetches the driver's daily incentives asynchronously over the event bus. onExecute registers the
 * subscriber before it asks the data source, so the subscriber is already listening when the reply
 * comes. Whichever comes back, the list or a WeeklyIncentivesError, is re-posted, and the
 * subscriber then unregisters, so each run handles one answer.
 */
package co.ralbelix.driver.domain.interactors.incentives

import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.errors.incentives.WeeklyIncentivesError
import co.ralbelix.driver.domain.repository.dataCache.BonusesDataCache
import co.ralbelix.driver.domain.repository.incentives.IncentivesDataSource
import com.squareup.otto.Subscribe

class GetIncentivesUseCase(private var incentivesDataSource: IncentivesDataSource,
                           private val bonusesSettings: BonusesDataCache,
                           private val filterUseCase: FilterTodayIncentivesUseCase = FilterTodayIncentivesUseCase()) : BaseUseCase() {

    override fun onExecute() {
        registerUseCaseSubscriber()
        incentivesDataSource.getIncentives()
    }

    override fun setSubscriber(): Any = object {

        @Subscribe
        fun onIncentivesReceived(response: ArrayList<DailyIncentives>) {
            // When the calendar is off, only the first day keeps its items, so three days come out
            // as [day1 items, empty, empty].
            post(if(shouldTakeAllDays()) response else filterUseCase.filterTodayIncentives(response))
            unregister()
        }

        @Subscribe
        fun onIncentivesError(error: WeeklyIncentivesError) {
            post(error)
            unregister()
        }
    }

    /**
     * Missing settings or a null calendarEnabled count as false, so the filter then applies.
     */
    private fun shouldTakeAllDays() = bonusesSettings.getSettings()?.calendarEnabled ?: false
}
