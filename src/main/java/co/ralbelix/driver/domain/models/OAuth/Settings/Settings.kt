/*
 * A plain holder of the settings parts. Object parts and the accuracy limit stay null when not
 * mapped, and flags default to false.
 */
package co.ralbelix.driver.domain.models.OAuth.Settings

/**
 * The app's settings, as SettingsMapper makes them from a login answer.
 */
class Settings {
    var endpoints: Endpoints? = null
    var currency: Currency? = null
    var billing: Billing? = null
    var addressGeocodingService: GeocodingService? = null
    var screenSettings: ScreenSettings? = null
    var communicationWay: CommunicationWay? = null
    var sinchSettings: SinchSettings? = null
    var privacySettings: PrivacySettings? = null
    var accuracyLimit: Int? = null
    var androidVersion: String? = null
    var fleetBuilding = false
    var registration_blocked = false
    var telephoneContact: String? = null
    var isAutoBlockAfterSOATUpdateEnabled = false
    var canUploadAvatarFromGallery = false
    var fareScreenSettings: FareScreenSettings? = null
    /**
     * The private setter makes this read-only from outside. Only
     * sendCallMeMessageWhenNoMicPermission can change it.
     */
    var sendsCallMeMessageWhenNoMicPermission = false
        private set

    fun sendCallMeMessageWhenNoMicPermission(send: Boolean) {
        sendsCallMeMessageWhenNoMicPermission = send
    }
}

/**
 * PHONE and VOIP are the two ways the app may communicate; fromString turns a string into one of
 * them.
 */
enum class CommunicationWay {
    PHONE, VOIP;

    companion object {
        /**
         * Null for a missing or unknown value.
         */
        @JvmStatic
        fun fromString(value: String?) = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

class Endpoints

class Currency

class Billing

class GeocodingService

class ScreenSettings

/**
 * Holds the three Sinch values, any of which may be null.
 */
class SinchSettings(val key: String?, val secret: String?, val environment: String?)

class PrivacySettings

class FareScreenSettings
