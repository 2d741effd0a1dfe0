/*
 * Turns parsed settings sections into domain settings objects. Most sections have no field the app
 * reads, so a present section yields a default-constructed object. The presence of that object is
 * what later code can test. Only the voice-call settings copy values across.
 */
package co.ralbelix.driver.data.entities.mappers.Settings

import co.ralbelix.driver.data.entities.responses.Settings.Section
import co.ralbelix.driver.data.entities.responses.Settings.Views
import co.ralbelix.driver.data.entities.responses.Settings.VoipSettings
import co.ralbelix.driver.domain.models.OAuth.Settings.Billing
import co.ralbelix.driver.domain.models.OAuth.Settings.Currency
import co.ralbelix.driver.domain.models.OAuth.Settings.Endpoints
import co.ralbelix.driver.domain.models.OAuth.Settings.GeocodingService
import co.ralbelix.driver.domain.models.OAuth.Settings.ScreenSettings
import co.ralbelix.driver.domain.models.OAuth.Settings.SinchSettings

// The sections of the settings that SettingsMapper hands on; each maps to null when absent.

class EndpointsMapper {
    fun transform(section: Section?) = section?.let { Endpoints() }
}

class CurrencyMapper {
    fun transform(section: Section?) = section?.let { Currency() }
}

class BillingMapper {
    fun transform(section: Section?) = section?.let { Billing() }
}

class GeocodingServiceMapper {
    fun transform(section: Section?) = section?.let { GeocodingService() }
}

class ScreenSettingsMapper {
    /**
     * Keyed on the views block rather than on a Section, but it follows the same presence rule.
     */
    fun transform(views: Views?) = views?.let { ScreenSettings() }
}

class SinchSettingsMapper {
    /**
     * Copies key, secret and environment exactly as parsed, and any of them may be null.
     */
    fun transform(section: VoipSettings?) = section?.let { SinchSettings(it.key, it.secret, it.environment) }
}
