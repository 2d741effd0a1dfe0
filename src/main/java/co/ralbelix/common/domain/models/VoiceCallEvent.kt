/*
 * The user id is set after construction and stays null for events that never set it.
 */
package co.ralbelix.common.domain.models

/**
 * What the voice-call screen asks of the Sinch client: 0 answer, 1 hang up, 2 call
 * [callCreateUserId].
 */
class VoiceCallEvent(val type: Int) {
    var callCreateUserId: String? = null
}
