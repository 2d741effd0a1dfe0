/*
 * A contract for a holder that stores a response of type T, returns it or null, and reports
 * whether one is held.
 */
package co.ralbelix.driver.domain.interactors

interface CachedDataManager<T> {
    fun setCachedData(response: T)

    fun getCachedData(): T?

    fun hasCachedData(): Boolean
}
