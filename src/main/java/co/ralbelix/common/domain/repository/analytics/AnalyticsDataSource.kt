/*
 * The contract each analytics backend implements. Because it is contravariant in T, a source that
 * accepts broader attributes can stand in for one that takes narrower ones.
 */
package co.ralbelix.common.domain.repository.analytics

import java.math.BigDecimal
import java.util.Currency

/**
 * Where analytics events go; T is the type of an event's attributes.
 */
interface AnalyticsDataSource<in T> {
    fun sendEvent(event: String, attrs: T?)

    fun sendPurchaseEvent(amount: BigDecimal?, currency: Currency?)
}
