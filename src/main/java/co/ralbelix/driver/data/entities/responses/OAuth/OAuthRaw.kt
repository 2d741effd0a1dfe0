package co.ralbelix.driver.data.entities.responses.OAuth

import co.ralbelix.driver.data.entities.responses.DriverResponse

/**
 * A login's answer: the token that later requests carry.
 */
class OAuthRaw : DriverResponse() {
    var access_token: String? = null
}
