/*
 * avatar may be null, while car starts as an empty string and so is never null unless the JSON
 * holds null.
 */
package co.ralbelix.driver.domain.models.Account

import java.io.Serializable

class Pictures : Serializable {
    var avatar: String? = null
    var car: String = ""
}
