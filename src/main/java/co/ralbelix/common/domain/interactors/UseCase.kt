/*
 * The single entry point a presenter calls to start a piece of work.
 */
package co.ralbelix.common.domain.interactors

/**
 * Anything a presenter can run. Results come back on the UI bus.
 */
interface UseCase {
    fun execute()
}
