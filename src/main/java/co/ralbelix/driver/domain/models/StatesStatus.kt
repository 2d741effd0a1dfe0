/*
 * One shared holder, created when the companion is first used. getInstance always returns that
 * same object, and lastStates is null until someone sets it.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.driver.domain.models.State.States

/**
 * The ride states of the latest backend answer, as the presenters' state subscriber received them.
 */
class StatesStatus private constructor() {
    var lastStates: States? = null

    companion object {
        private val instance = StatesStatus()

        @JvmStatic
        fun getInstance() = instance
    }
}
