package co.ralbelix.driver.domain.models.request

/**
 * An accepted request went to another driver.
 */
class RequestLost

/**
 * An accepted request was not confirmed in time.
 */
class RequestExpired
