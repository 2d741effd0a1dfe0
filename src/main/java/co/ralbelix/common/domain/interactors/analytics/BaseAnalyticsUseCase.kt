/*
 * Stops analytics events with a null name before they reach an AnalyticsDataSource; purchase
 * events pass straight through.
 */
package co.ralbelix.common.domain.interactors.analytics

import co.ralbelix.common.domain.repository.analytics.AnalyticsDataSource
import java.math.BigDecimal
import java.util.Currency

/**
 * Sends analytics events to its data source; an event without a name sends nothing.
 */
abstract class BaseAnalyticsUseCase<T>(private val dataSource: AnalyticsDataSource<in T>) {

    open fun sendEvent(event: String?) {
        event?.let { dataSource.sendEvent(it, null) }
    }

    open fun sendEvent(event: String?, attrs: T?) {
        event?.let { dataSource.sendEvent(it, attrs) }
    }

    /**
     * Null amounts and currencies are passed on unchanged, and the data source decides what a
     * missing value means.
     */
    open fun sendPurchaseEvent(purchaseAmount: BigDecimal?, currency: Currency?) =
        dataSource.sendPurchaseEvent(purchaseAmount, currency)
}
