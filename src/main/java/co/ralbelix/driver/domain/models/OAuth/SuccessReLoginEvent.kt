package co.ralbelix.driver.domain.models.OAuth

/**
 * The driver logged in again and has new settings.
 */
class SuccessReLoginEvent
