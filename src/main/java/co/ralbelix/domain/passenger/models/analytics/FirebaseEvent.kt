/*
 * Contract shared by the analytics enums: getKey returns the event name string.
 */
package co.ralbelix.domain.passenger.models.analytics

interface FirebaseEvent {
	fun getKey(): String
}
