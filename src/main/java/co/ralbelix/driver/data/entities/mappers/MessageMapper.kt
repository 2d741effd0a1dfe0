/*
 * Maps each raw message to an empty Message, so only the count survives. A null list stays null.
 */
package co.ralbelix.driver.data.entities.mappers

import co.ralbelix.driver.data.entities.responses.State.MessageRaw
import co.ralbelix.driver.domain.models.State.Message

class MessageMapper {
    fun transform(messages: List<MessageRaw>?): List<Message>? = messages?.map { Message() }
}
