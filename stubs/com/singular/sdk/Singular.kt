// Stand-in for Singular's attribution SDK, which Maven Central does not serve: it keeps the names
// of the events the app reports, in memory, and sends nothing.
package com.singular.sdk

object Singular {
    @JvmStatic
    val events: MutableList<String> = ArrayList()

    @JvmStatic
    fun event(name: String): Boolean = events.add(name)
}
