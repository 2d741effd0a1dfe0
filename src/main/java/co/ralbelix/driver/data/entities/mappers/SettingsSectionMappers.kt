/*
 * Two more presence-only mappers: a present fare-screen or privacy section gives a default domain
 * object, and an absent one gives null.
 */
package co.ralbelix.driver.data.entities.mappers

import co.ralbelix.driver.data.entities.responses.Settings.Section
import co.ralbelix.driver.domain.models.OAuth.Settings.FareScreenSettings
import co.ralbelix.driver.domain.models.OAuth.Settings.PrivacySettings

class FareScreenSettingsMapper {
    fun transform(section: Section?) = section?.let { FareScreenSettings() }
}

class PrivacySettingsMapper {
    fun transform(section: Section?) = section?.let { PrivacySettings() }
}
