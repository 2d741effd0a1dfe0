package co.ralbelix.common.domain.models

import java.io.Serializable

/**
 * A link a push carries, such as {"name":"surge","base":"https://..."}.
 */
class Link(val name: String, val base: String = "") : Serializable
