/*
 * Holds the search token and receipt of a fare; both stay null until set.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.domain.common.models.state.Receipt

class OnGoingFare {
    var searchToken: String? = null
    var receipt: Receipt? = null
}
