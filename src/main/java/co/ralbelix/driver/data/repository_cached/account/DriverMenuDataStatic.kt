/*
 * Keeps the driver menu in one in-memory instance reached through getInstance(); assigning null
 * has the same effect as clear.
 */
package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.domain.models.Account.DriverMenu

class DriverMenuDataStatic private constructor() {
    var driverMenu: DriverMenu? = null

    fun hasDriverMenu() = driverMenu != null

    fun clear() {
        driverMenu = null
    }

    companion object {
        private val instance = DriverMenuDataStatic()

        @JvmStatic
        fun getInstance() = instance
    }
}
