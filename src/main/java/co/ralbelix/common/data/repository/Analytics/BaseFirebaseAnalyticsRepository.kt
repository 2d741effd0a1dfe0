/*
 * Implements the purchase half of AnalyticsDataSource on Firebase and leaves sendEvent and the
 * FirebaseAnalytics instance to subclasses.
 */
package co.ralbelix.common.data.repository.Analytics

import android.os.Bundle
import co.ralbelix.common.domain.repository.analytics.AnalyticsDataSource
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.util.Currency

/**
 * Firebase as an analytics data source; the purchase event is Firebase's own.
 */
abstract class BaseFirebaseAnalyticsRepository<T> : AnalyticsDataSource<T> {

    abstract fun getAnalytics(): FirebaseAnalytics

    abstract override fun sendEvent(event: String, attrs: T?)

    override fun sendPurchaseEvent(amount: BigDecimal?, currency: Currency?) {
        val bundle = Bundle()
        // A null amount or currency only leaves that parameter out, and the event is still logged;
        // 12.50 EUR becomes VALUE 12.5 and CURRENCY "EUR".
        amount?.let { bundle.putDouble(FirebaseAnalytics.Param.VALUE, it.toDouble()) }
        currency?.let { bundle.putString(FirebaseAnalytics.Param.CURRENCY, it.currencyCode) }
        getAnalytics().logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
    }
}
