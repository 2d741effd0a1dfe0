package co.ralbelix.driver.domain.models.safety_kit

/**
 * The emergency call was reported.
 */
class EmergencyCallResponse
