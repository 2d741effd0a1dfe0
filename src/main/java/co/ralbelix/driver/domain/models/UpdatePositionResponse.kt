package co.ralbelix.driver.domain.models

/**
 * The server took the driver's position.
 */
class UpdatePositionResponse
