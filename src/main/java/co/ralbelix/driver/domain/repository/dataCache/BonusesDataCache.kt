/*
 * Gives the cached bonuses screen settings, or null.
 */
package co.ralbelix.driver.domain.repository.dataCache

import co.ralbelix.driver.domain.models.OAuth.Settings.BonusesScreenViews

interface BonusesDataCache {
    fun getSettings(): BonusesScreenViews?
}
