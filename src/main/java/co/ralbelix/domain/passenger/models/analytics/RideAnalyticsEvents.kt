/*
 * A single FirebaseEvent entry for a cancel-ride click. Its key reads towards_cancel_ride, which
 * differs from the entry name.
 */
@file:Suppress("UNINITIALIZED_ENUM_COMPANION", "UNINITIALIZED_VARIABLE")

package co.ralbelix.domain.passenger.models.analytics

enum class RideAnalyticsEvents(private val key: String) : FirebaseEvent {
	CANCEL_RIDE_CLICKED_FROM_TOWARDS(CANCEL_RIDE_FROM_TOWARDS);

	override fun getKey(): String {
		return key
	}

	companion object {
		private const val CANCEL_RIDE_FROM_TOWARDS = "towards_cancel_ride"
	}
}
