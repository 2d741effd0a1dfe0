/*
 * pending holds items of any type. clear empties that same list, so anyone holding a reference to
 * it sees it empty.
 */
package co.ralbelix.driver.domain.models

/**
 * The ride requests waiting for the driver's answer.
 */
class RequestsHandler {
    val pending: MutableList<Any> = ArrayList()

    fun clear() = pending.clear()
}
