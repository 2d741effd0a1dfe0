/*
 * Holds bonuses screen and calendar flags plus an optional, nullable terms URL.
 */
package co.ralbelix.driver.domain.models.OAuth.Settings

data class BonusesScreenViews (
    val bonusesScreenEnabled: Boolean,
    val calendarEnabled: Boolean,
    val termsUrl: String?
)
