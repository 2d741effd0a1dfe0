package co.ralbelix.common.domain.models

import java.io.Serializable

/**
 * A Sinch call's phase for the UI: 0 incoming, 1 progressing, 2 established, 3 ended, 4 denied,
 * 5 hung up.
 */
class SinchEvent(val type: Int) : Serializable
