/*
 * outgoing and incoming build the two kinds of call. The mutable fields then follow the call as it
 * goes: they start not called, not answered, not ended, speaker off and microphone on, with no
 * Sinch event and no answer time.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.common.domain.models.SinchEvent
import java.io.Serializable

/**
 * A voice call as its screen shows it: kept across a recreate under "key_voice_call_state". A call
 * is outgoing to a [callee], or incoming from [incomingCallerId].
 */
class DriverVoiceCallState(
    val callee: Callee? = null,
    val isOutgoingCall: Boolean = false,
    private val incomingCallerId: String? = null
) : Serializable {

    class Callee(val name: String?, val avatarUrl: String?, val sinchId: String) : Serializable {
        fun hasName() = !name.isNullOrEmpty()

        fun hasAvatarUrl() = !avatarUrl.isNullOrEmpty()
    }

    var lastSinchEvent: SinchEvent? = null
    var isEnded = false
    /**
     * Java callers see this getter as hasCalled() rather than isCalled().
     */
    @get:JvmName("hasCalled")
    var isCalled = false
    var isAnswered = false
    var isSpeakerOn = false
    var isMicrophoneOn = true
    /**
     * This stays null until a time is stored, so any duration must wait for that value.
     */
    var answerTimeMillis: Long? = null

    /**
     * This is true only for a non-empty id: incoming(null) and incoming("") both give false.
     */
    fun hasIncomingCallerId() = !incomingCallerId.isNullOrEmpty()

    companion object {
        @JvmStatic
        fun outgoing(callee: Callee) = DriverVoiceCallState(callee, true)

        @JvmStatic
        fun incoming(callerId: String?) = DriverVoiceCallState(incomingCallerId = callerId)
    }
}
