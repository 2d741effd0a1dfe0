/*
 * Maps each driver call or message entry point to the fixed key string it reports through
 * FirebaseEvent. Entry names and key strings differ, so analytics show only the lowercase keys
 * held in the companion. Callers pick an entry and read its key through getKey.
 */
@file:Suppress("UNINITIALIZED_ENUM_COMPANION", "UNINITIALIZED_VARIABLE")

package co.ralbelix.domain.passenger.models.analytics

/**
 * Keys come from companion constants. As const vals they are inlined at each use, so entries get
 * their strings even though the companion initializes after them. This is why the file suppresses
 * those two warnings.
 */
enum class DriverContactAnalyticsEvents(private val key: String) : FirebaseEvent {
	DRIVER_CALLED_FROM_ON_TRIP(ON_TRIP_VoIP_CALL),
	DRIVER_CALLED_FROM_RATING(RATE_SCREEN_VoIP_CALL),
	DRIVER_CONTACTED_FROM_TOWARDS(TOWARDS_CONTACT_DRIVER),
	DRIVER_CALLED_FROM_TOWARDS_CONTACT(TOWARDS_MESSAGE_DRIVER_VoIP_CALL),
	DRIVER_CALLED_FROM_TOWARDS_CANCEL(TOWARDS_CANCEL_RIDE_VoIP_CALL),
	DRIVER_CALLED_FROM_DRIVER_MESSAGE_ME(DRIVER_MESSAGE_ME_SCREEN_VoIP_CALL),
	DRIVER_MESSAGED_FROM_TOWARDS(TOWARDS_MESSAGE_DRIVER_MESSAGE),
	DRIVER_MESSAGED_FROM_TOWARDS_CANCEL(TOWARDS_CANCEL_RIDE_MESSAGE),
	DRIVER_CALLED_FROM_RIDES_HISTORY(MY_RIDES_LAST_RIDE_VoIP_CALL);

	override fun getKey(): String {
		return key
	}

	companion object {
		private const val ON_TRIP_VoIP_CALL = "on_trip_VoIP_call"
		private const val RATE_SCREEN_VoIP_CALL = "rate_screen_VoIP_call"
		private const val TOWARDS_CONTACT_DRIVER = "towards_contact_driver"
		private const val TOWARDS_CANCEL_RIDE_VoIP_CALL = "towards_cancel_ride_VoIP_call"
		private const val DRIVER_MESSAGE_ME_SCREEN_VoIP_CALL = "message_me_screen_VoIP_call"
		private const val TOWARDS_CANCEL_RIDE_MESSAGE = "towards_cancel_ride_message"
		private const val TOWARDS_MESSAGE_DRIVER_MESSAGE = "towards_message_driver_message"
		private const val TOWARDS_MESSAGE_DRIVER_VoIP_CALL = "towards_message_driver_VoIP_call"
		private const val MY_RIDES_LAST_RIDE_VoIP_CALL = "my_rides_last_ride_VoIP_call"
	}

}
