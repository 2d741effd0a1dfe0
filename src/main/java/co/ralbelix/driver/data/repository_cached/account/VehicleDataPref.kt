package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.models.Vehicle
import com.google.gson.Gson

/**
 * Keeps the driver's vehicle in the preferences, so it outlives the app's run.
 */
class VehicleDataPref {
    /**
     * Each call builds a new Gson and overwrites the string under the "vehicle" key with the whole
     * vehicle as JSON.
     */
    fun setVehicle(vehicle: Vehicle) = SharedPrefsRepository.getInstance().writeToPreferences(KEY, Gson().toJson(vehicle))

    companion object {
        private const val KEY = "vehicle"
    }
}
