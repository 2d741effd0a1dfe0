package co.ralbelix.driver.domain.interactors.incentives

import co.ralbelix.domain.driver.models.incentives.DailyIncentives

/**
 * The output has the same length and order as the input. An empty input gives an empty list.
 */
class FilterTodayIncentivesUseCase {

    // Only the first day keeps its items; every later day gets an empty list
    fun filterTodayIncentives(incentives: List<DailyIncentives>): List<DailyIncentives>
            = incentives.mapIndexed { index, incentive -> if (index != 0) incentive.copy(incentives = emptyList()) else  incentive}

}
