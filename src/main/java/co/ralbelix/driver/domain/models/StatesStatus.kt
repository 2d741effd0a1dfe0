package co.ralbelix.driver.domain.models

import co.ralbelix.driver.domain.models.State.States

/**
 * The ride states last seen; null until the server sends some.
 */
class StatesStatus private constructor() {
    var lastStates: States? = null

    companion object {
        private val instance = StatesStatus()

        @JvmStatic
        fun getInstance() = instance
    }
}
