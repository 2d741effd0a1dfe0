package co.ralbelix.driver.presentation.presenters.incentives

import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.domain.models.FirebaseAnalyticsParameters

import java.util.Locale

/**
 * Locale.ENGLISH keeps the lowercased type name the same on any device locale. Every inactive
 * incentive reports "upcoming".
 */
fun Incentive.getAnalyticsParameters(): Map<String, String> = mapOf(
    FirebaseAnalyticsParameters.BONUSES_TYPE.key to type.name.lowercase(Locale.ENGLISH),
    FirebaseAnalyticsParameters.BONUSES_STATUS.key to if (isActive) "active" else "upcoming"
)

/**
 * Today always has a page; a later day has one only when it holds incentives.
 */
fun shouldBeDisplayed(dailyIncentives: DailyIncentives, index: Int) = index == 0 || dailyIncentives.incentives.isNotEmpty()

enum class IncentiveState { EMPTY_WEEK, EMPTY_DAY, HAS_INCENTIVES }
