package co.ralbelix.driver.domain.models.Account

/**
 * One part of a multi-part document was received.
 */
class UploadDocResponse
