/*
 * Serializable zone reference pairing an id and display name with its ZoneType.
 */
package co.ralbelix.domain.driver.models.incentives

import java.io.Serializable

data class StartZone(
	val id: String,
	val name: String,
	val type: ZoneType,
) : Serializable
