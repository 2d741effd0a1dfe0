/*
 * Keeps the opted services in one in-memory instance from getInstance(); hasOptServices reports
 * whether a value is set, and clear drops it.
 */
package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.domain.models.Account.OptServices

class OptServicesDataStatic private constructor() {
    var optServices: OptServices? = null

    fun hasOptServices() = optServices != null

    fun clear() {
        optServices = null
    }

    companion object {
        private val instance = OptServicesDataStatic()

        @JvmStatic
        fun getInstance() = instance
    }
}
