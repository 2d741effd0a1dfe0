/*
 * Holds one instance for the whole app, created when the companion loads, so every driver-side
 * reader and writer of preferences goes through the same object inherited from the common
 * repository.
 */
package co.ralbelix.driver.data.repository.SharedPreferences

import co.ralbelix.common.data.repository.SharedPreferences.SharedPrefsRepository as CommonSharedPrefsRepository

/**
 * The driver app's handle on the common preferences file.
 */
class SharedPrefsRepository private constructor() : CommonSharedPrefsRepository() {
    companion object {
        private val instance = SharedPrefsRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
