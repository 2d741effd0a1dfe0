/*
 * Area kinds a StartZone can carry, including a separate UNKNOWN value.
 */
package co.ralbelix.domain.driver.models.incentives

enum class ZoneType {
	ZONE,
	CITY,
	DISTRICT,
	UNKNOWN
}
