/*
 * Gson-filled wrapper in which services stays null, not empty, when the key is missing.
 */
package co.ralbelix.driver.domain.models.Account

import java.io.Serializable

/**
 * The optional services the driver has opted into.
 */
class OptServices : Serializable {
    var services: List<String>? = null
}
