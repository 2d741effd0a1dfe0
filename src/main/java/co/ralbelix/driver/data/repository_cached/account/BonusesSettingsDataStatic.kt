package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.domain.models.OAuth.Settings.BonusesScreenViews

object BonusesSettingsDataStatic {
    private var settings: BonusesScreenViews? = null

    fun setSettings(settings: BonusesScreenViews?) {
        this.settings = settings
    }

    fun getSettings(): BonusesScreenViews? = settings

    fun hasSettings() = settings != null

    fun clear() {
        settings = null
    }
}
