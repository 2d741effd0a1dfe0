/*
 * Maps an optional bonuses-screen response to BonusesScreenViews, using false for missing flags
 * and null for a blank terms URL.
 */
package co.ralbelix.driver.data.entities.mappers.Settings

import co.ralbelix.driver.data.entities.responses.BonusesScreen
import co.ralbelix.driver.domain.models.OAuth.Settings.BonusesScreenViews

class IncentivesScreenSettingsMapper {
    fun transform(response: BonusesScreen?) = BonusesScreenViews(
        response?.bonuses_screen_enabled ?: false,
        response?.hide_weekly_calendar?.not() ?: false,
        transformTermsUrl(response)
    )

    private fun transformTermsUrl(response: BonusesScreen?): String? {
        return response?.driver_bonuses_terms_and_conditions_url?.takeIf { it.isNotBlank() }
    }
}
