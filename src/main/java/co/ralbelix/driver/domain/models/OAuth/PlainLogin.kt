package co.ralbelix.driver.domain.models.OAuth

/**
 * A login as the app alone, without a driver, went through.
 */
class PlainLogin
