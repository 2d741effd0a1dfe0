/*
 * Adds an on/off switch to the shared analytics use case. Each sending override, whether a bare
 * event, an event with attributes or a purchase, forwards to the base class only when enabled is
 * true, and otherwise drops the call. The FirebaseAnalyticsEvents overloads turn the event into
 * its key and call the String overrides, so the switch covers them too.
 */
package co.ralbelix.driver.domain.interactors.Analytics

import co.ralbelix.common.domain.interactors.analytics.BaseAnalyticsUseCase
import co.ralbelix.common.domain.repository.analytics.AnalyticsDataSource
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import java.math.BigDecimal
import java.util.Currency

class FirebaseAnalyticsUseCase @JvmOverloads constructor(dataSource: AnalyticsDataSource<in Map<String, Any>>,
                               private val enabled: Boolean = true) : BaseAnalyticsUseCase<Map<String, Any>>(dataSource) {

    fun sendEvent(event: FirebaseAnalyticsEvents?) {
        // A null event or a null key sends nothing.
        event?.key?.let {sendEvent(it)}
    }

    fun sendEvent(event: FirebaseAnalyticsEvents, attrs: Map<String, Any>?) {
        // When attrs is null, this calls the overload without attributes instead of sending null
        // attributes.
        attrs?.let {sendEvent(event.key, it)}?: sendEvent(event.key)
    }

    override fun sendEvent(event: String?) {
        if (enabled)
            super.sendEvent(event)
    }

    override fun sendEvent(event: String?, attrs: Map<String, Any>?) {
        if (enabled)
            super.sendEvent(event, attrs)
    }

    override fun sendPurchaseEvent(purchaseAmount: BigDecimal?, currency: Currency?) {
        if (enabled)
            super.sendPurchaseEvent(purchaseAmount, currency)
    }
}
