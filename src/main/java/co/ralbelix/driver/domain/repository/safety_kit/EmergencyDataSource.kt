/*
 * Reports an emergency call for the booking with the given id.
 */
package co.ralbelix.driver.domain.repository.safety_kit

/**
 * Answers go on the rest bus: EmergencyCallResponse or EmergencyCallError.
 */
interface EmergencyDataSource {
    fun emergencyPhoneCalled(idBooking: String)
}
