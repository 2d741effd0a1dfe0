/*
 * Holds two nullable texts, so readers must check each of reason and description before use.
 */
package co.ralbelix.driver.domain.models.Account

import java.io.Serializable

/**
 * Why a registration was turned down, handed on to the rejection screens.
 */
class RejectStatus : Serializable {
    var reason: String? = null
    var description: String? = null
}
