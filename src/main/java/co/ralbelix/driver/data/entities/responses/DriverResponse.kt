package co.ralbelix.driver.data.entities.responses

/**
 * What every answer of the driver backend carries besides its data.
 */
open class DriverResponse {
    val meta: Meta = Meta()

    class Meta {
        var server_time: String? = null
    }
}
