@file:JvmName("StartZoneRawKt")

package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.domain.driver.models.incentives.ZoneType

fun List<StartZoneRaw>.toStartZoneList() = map { it.toStartZone() }

/**
 * Matching is exact and case-sensitive, so "City" gives UNKNOWN.
 */
internal fun String.toZoneType() = when (this) {
    "city" -> ZoneType.CITY
    "zone" -> ZoneType.ZONE
    "district" -> ZoneType.DISTRICT
    else -> ZoneType.UNKNOWN
}
