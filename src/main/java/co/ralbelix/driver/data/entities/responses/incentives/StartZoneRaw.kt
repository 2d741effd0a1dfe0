package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.domain.driver.models.incentives.StartZone

data class StartZoneRaw(
    private val id: String,
    private val type: String,
    private val name: String
) {
    /**
     * The raw type string becomes a ZoneType; unrecognised values give UNKNOWN.
     */
    fun toStartZone() = StartZone(
        id, name, type.toZoneType()
    )
}
