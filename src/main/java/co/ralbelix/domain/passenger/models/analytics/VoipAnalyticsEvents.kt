/*
 * Four VoIP call outcomes as FirebaseEvent entries, each reporting its companion string key
 * through getKey.
 */
@file:Suppress("UNINITIALIZED_ENUM_COMPANION", "UNINITIALIZED_VARIABLE")

package co.ralbelix.domain.passenger.models.analytics

enum class VoipAnalyticsEvents(private val key: String) : FirebaseEvent {
	/**
	 * Names and keys don't match one to one: CALL_FAILED reports the error key and CALL_ENDED
	 * reports the hung-up key.
	 */
	CALL_FAILED(VoIP_CALL_ERROR),
	CALL_DENIED(VoIP_CALL_DENIED),
	CALL_ENDED(VoIP_CALL_HUNG_UP),
	CALL_CANCELLED(VoIP_CALL_CANCELLED);

	override fun getKey(): String {
		return key
	}

	companion object {
		private const val VoIP_CALL_ERROR = "VoIP_call_error"
		private const val VoIP_CALL_DENIED = "VoIP_call_denied"
		private const val VoIP_CALL_HUNG_UP = "VoIP_call_hung_up"
		private const val VoIP_CALL_CANCELLED = "VoIP_call_cancelled"
	}


}
