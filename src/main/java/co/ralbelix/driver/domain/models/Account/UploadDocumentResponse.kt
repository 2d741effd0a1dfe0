package co.ralbelix.driver.domain.models.Account

/**
 * A registration document slot was received.
 */
class UploadDocumentResponse
