/*
 * A single FirebaseEvent entry for receiving an in-app push, keyed by an inlined companion
 * constant.
 */
@file:Suppress("UNINITIALIZED_ENUM_COMPANION", "UNINITIALIZED_VARIABLE")

package co.ralbelix.domain.passenger.models.analytics

enum class InAppAnalyticsEvents(private val key: String) : FirebaseEvent {

	ON_IN_APP_RECEIVED(PUSH_IN_APP);

	override fun getKey(): String {
		return key
	}

	companion object {

		private const val PUSH_IN_APP = "on_in_app_received"
	}
}
