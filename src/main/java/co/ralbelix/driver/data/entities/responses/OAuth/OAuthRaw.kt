/*
 * Parsed from the login POST. The property names keep the server's snake-case keys so that Gson
 * can match them without serialized names.
 */
package co.ralbelix.driver.data.entities.responses.OAuth

import co.ralbelix.driver.data.entities.responses.DriverResponse
import co.ralbelix.driver.data.entities.responses.Settings

/**
 * A login's answer: the token that later requests carry, and the settings when asked for.
 */
class OAuthRaw : DriverResponse() {
    var access_token: String? = null
    var settings: Settings? = null
}
