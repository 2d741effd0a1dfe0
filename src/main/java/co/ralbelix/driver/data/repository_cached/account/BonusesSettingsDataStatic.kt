/*
 * Keeps the bonuses screen settings in memory. The BonusesDataCache interface only reads them;
 * setting, checking and clearing are available only to callers of the object itself.
 */
package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.domain.models.OAuth.Settings.BonusesScreenViews
import co.ralbelix.driver.domain.repository.dataCache.BonusesDataCache

object BonusesSettingsDataStatic : BonusesDataCache {
    private var settings: BonusesScreenViews? = null

    fun setSettings(settings: BonusesScreenViews?) {
        this.settings = settings
    }

    override fun getSettings(): BonusesScreenViews? = settings

    fun hasSettings() = settings != null

    fun clear() {
        settings = null
    }
}
