/*
 * Keeps the driver's referrals in one in-memory instance from getInstance(); hasDriverReferrals is
 * false until a value is set and again after clear.
 */
package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.domain.models.Account.DriverReferrals

class DriverReferralsDataStatic private constructor() {
    var driverReferrals: DriverReferrals? = null

    fun hasDriverReferrals() = driverReferrals != null

    fun clear() {
        driverReferrals = null
    }

    companion object {
        private val instance = DriverReferralsDataStatic()

        @JvmStatic
        fun getInstance() = instance
    }
}
