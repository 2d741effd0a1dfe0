/*
 * Incentives fetch that takes no arguments and returns nothing directly.
 */
package co.ralbelix.driver.domain.repository.incentives

/**
 * Answers go on the rest bus: ArrayList<DailyIncentives> or WeeklyIncentivesError.
 */
interface IncentivesDataSource {
    fun getIncentives()
}
