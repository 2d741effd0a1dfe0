/*
 * Subclasses supply the subscriber and the request, and execute simply calls onExecute. onExecute
 * is expected to register the subscriber before it starts the request, and the subscriber
 * unregisters once it has re-posted an answer.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.UseCase

/**
 * A one-shot use case: its subscriber listens on the rest bus for the repository's answer and
 * re-posts it on the UI bus.
 */
abstract class BaseUseCase : UseCase {

    /**
     * Built once, lazily, so register and unregister act on the same object; Otto unregisters by
     * instance, and a new object from setSubscriber would never have been registered.
     */
    private val subscriber: Any by lazy { setSubscriber() }

    abstract fun setSubscriber(): Any

    abstract fun onExecute()

    override fun execute() = onExecute()

    fun registerUseCaseSubscriber() = SafeBus(BusProvider.getRestBusInstance()).register(subscriber)

    fun unregister() = SafeBus(BusProvider.getRestBusInstance()).unregister(subscriber)

    fun post(event: Any) = SafeBus(BusProvider.getUIBusInstance()).post(event)
}
