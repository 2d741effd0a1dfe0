package co.ralbelix.driver.presentation.utils

import java.io.Serializable

/**
 * What an upload screen opened from the registration page shows and sends: its title, the
 * document's slot name, the page's title and which part of the document it takes.
 */
class DocumentUploadDetails(
    val title: String,
    val slotName: String,
    val webViewTitle: String,
    val docPart: Int,
    val isUploaded: Boolean,
    val isSkippable: Boolean
) : Serializable
