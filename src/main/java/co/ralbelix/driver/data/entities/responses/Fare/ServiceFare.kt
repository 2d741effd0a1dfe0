/*
 * Gson models for a fare answer: the search token and product id the fare was quoted for, and
 * details holding the route receipt and the navigation eta. Every field is nullable, so readers
 * must check each level.
 */
package co.ralbelix.driver.data.entities.responses.Fare

import co.ralbelix.common.data.entities.responses.State.ReceiptRaw
import co.ralbelix.driver.data.entities.responses.DriverResponse
import com.google.gson.annotations.SerializedName

/**
 * A fare the backend calculated: its route receipt and the trip's eta.
 */
class ServiceFare {
    @SerializedName("search_token")
    var searchToken: String? = null
    @SerializedName("id_product")
    var idProduct: String? = null
    var details: Details? = null

    class Details {
        var route: ReceiptRaw? = null
        var nav: Nav? = null
    }

    class Nav {
        var eta: Int? = null
    }
}

/**
 * The fare of the ride going on.
 */
class ServiceOnGoingFaresResponse : DriverResponse() {
    /**
     * Carries a DriverResponse's meta and states besides the fare.
     */
    @SerializedName("service_fare")
    var serviceFare: ServiceFare? = null
}
