/*
 * consents maps each key to a yes or no. The map stays null when the answer carries none.
 */
package co.ralbelix.driver.domain.models.Account

import java.io.Serializable

/**
 * The driver's privacy choices, kept apart from the account in the cache.
 */
class Privacy : Serializable {
    var consents: Map<String, Boolean>? = null
}
