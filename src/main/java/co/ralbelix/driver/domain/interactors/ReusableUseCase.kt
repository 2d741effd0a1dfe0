/*
 * Answers travel on two Otto buses: a run's subscriber listens on the rest bus, and post relays
 * what it hears to the UI bus. Subclasses supply setSubscriber and invokeDataSource and may
 * override isExecutable and cleanupPostResponse. Each handler must end with onResponseReceived, or
 * the subscriber stays until the next run replaces it.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.UseCase

/**
 * A use case that may run again after each answer. Each run registers a fresh subscriber on the rest
 * bus, which onResponseReceived takes off again.
 */
abstract class ReusableUseCase : UseCase {

    /**
     * This is null between runs and otherwise the one registered subscriber, so a new run or an
     * answer can unregister exactly that object.
     */
    private var subscriber: Any? = null

    protected abstract fun setSubscriber(): Any

    abstract fun invokeDataSource()

    /**
     * When this returns false, initiateExecution returns at once: nothing is registered and the
     * data source is not called.
     */
    open fun isExecutable(): Boolean = true

    /**
     * This hook runs after every answer, once the subscriber is off the bus.
     */
    open fun cleanupPostResponse() {}

    override fun execute() = initiateExecution()

    fun initiateExecution() {
        if (!isExecutable()) return
        // A run still waiting for its answer is dropped here. Its subscriber comes off first, so
        // two runs never both relay answers.
        subscriber?.let { SafeBus(BusProvider.getRestBusInstance()).unregister(it) }
        subscriber = setSubscriber().also { SafeBus(BusProvider.getRestBusInstance()).register(it) }
        // This is called last, after registration, so an answer posted during the call finds the
        // new subscriber.
        invokeDataSource()
    }

    fun post(event: Any) = SafeBus(BusProvider.getUIBusInstance()).post(event)

    fun onResponseReceived() {
        subscriber?.let { SafeBus(BusProvider.getRestBusInstance()).unregister(it) }
        subscriber = null
        cleanupPostResponse()
    }
}
