/*
 * Holds a fare quote: search token, product id, the amount both as a number and as text, and an
 * optional eta and receipt. All of these stay empty or zero until set.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.domain.common.models.state.Receipt

class FareCalculation {
    var search_token: String? = null
    var idProduct: String? = null
    var amount = 0.0
    var amountFormated: String? = null
    var eta: Int? = null
    var receipt: Receipt? = null
}
