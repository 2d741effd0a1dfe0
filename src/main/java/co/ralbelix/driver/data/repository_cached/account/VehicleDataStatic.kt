/*
 * Keeps the vehicle in one in-memory instance from getInstance(); hasVehicle is false until a
 * value is set and after clear.
 */
package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.domain.models.Vehicle

class VehicleDataStatic private constructor() {
    var vehicle: Vehicle? = null

    fun hasVehicle() = vehicle != null

    fun clear() {
        vehicle = null
    }

    companion object {
        private val instance = VehicleDataStatic()

        @JvmStatic
        fun getInstance() = instance
    }
}
