/*
 * Vibration patterns for the availability switch. Each has an initial wait followed by alternating
 * on and off times in milliseconds.
 */
package co.ralbelix.driver.presentation.utils

/**
 * The arrays are shared and can be changed, so callers should pass them on without altering them.
 */
object Values {
    /**
     * Two short pulses: the driver leaves availability.
     */
    @JvmField
    val HAPTIC_FEEDBACK_ERROR = longArrayOf(0, 80, 80, 80)

    /**
     * One pulse: the driver becomes available.
     */
    @JvmField
    val HAPTIC_FEEDBACK_SUCCESS = longArrayOf(0, 120)
}
