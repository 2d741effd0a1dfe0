package co.ralbelix.driver.data.entities.responses.safety_kit

import co.ralbelix.driver.data.entities.responses.DriverResponse

/**
 * Class representing the raw response of an emergency phone call. It extends the [DriverResponse] class.
 */
class EmergencyCallRaw : DriverResponse()
