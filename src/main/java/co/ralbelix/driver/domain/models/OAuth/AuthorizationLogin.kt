package co.ralbelix.driver.domain.models.OAuth

/**
 * A login with the driver's credentials went through.
 */
class AuthorizationLogin
