/*
 * Converts raw start zones into domain StartZone objects and maps their type text onto ZoneType.
 */
package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.domain.driver.models.incentives.StartZone
import co.ralbelix.domain.driver.models.incentives.ZoneType

data class StartZoneRaw(
    private val id: String,
    private val type: String,
    private val name: String
) {
    fun toStartZone() = StartZone(
        id, name, type.toZoneType()
    )
}

fun List<StartZoneRaw>.toStartZoneList() = map { it.toStartZone() }

/**
 * Matching is exact and case-sensitive, so "City" or any unlisted text becomes UNKNOWN instead of
 * failing.
 */
internal fun String.toZoneType() = when (this) {
    "city" -> ZoneType.CITY
    "zone" -> ZoneType.ZONE
    "district" -> ZoneType.DISTRICT
    else -> ZoneType.UNKNOWN
}
