/*
 * Serializable holder for the bonuses-screen flags and optional terms URL read by
 * IncentivesScreenSettingsMapper.
 */
package co.ralbelix.driver.data.entities.responses

import java.io.Serializable

class BonusesScreen(
    val bonuses_screen_enabled: Boolean,
    val hide_weekly_calendar: Boolean,
    val driver_bonuses_terms_and_conditions_url: String?
) : Serializable
