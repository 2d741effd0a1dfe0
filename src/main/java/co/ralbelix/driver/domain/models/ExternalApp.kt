package co.ralbelix.driver.domain.models

/**
 * A navigation app the ride screen offers; no part of it is read yet.
 */
class ExternalApp
