/*
 * The base class that every driver answer type extends, so any callback can read the server time
 * and the ride states.
 */
package co.ralbelix.driver.data.entities.responses

import co.ralbelix.driver.data.entities.responses.State.State

/**
 * What every answer of the driver backend carries besides its data: its meta and the driver's ride
 * states.
 */
open class DriverResponse {
    val meta: Meta = Meta()
    val states: List<State?>? = null

    /**
     * server_time is kept as an unparsed string.
     */
    class Meta {
        var server_time: String? = null
    }
}
