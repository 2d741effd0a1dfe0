/*
 * Sends analytics events to Firebase. Each attribute pair is copied into a Bundle using the typed
 * put that matches its runtime value, and the bundle is then logged under the event name. The
 * FirebaseAnalytics instance is fetched once, from the application context, when the object is
 * first used.
 */
package co.ralbelix.driver.data.repository.Analytics

import android.os.Bundle
import co.ralbelix.common.data.repository.Analytics.BaseFirebaseAnalyticsRepository
import co.ralbelix.common.presentation.components.Taxibeat
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.InvalidObjectException
import java.io.Serializable

object FirebaseAnalyticsRepository : BaseFirebaseAnalyticsRepository<Map<String, Any>>() {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(Taxibeat.getInstance().applicationContext)

    override fun getAnalytics(): FirebaseAnalytics = analytics

    override fun sendEvent(event: String, attrs: Map<String, Any>?) {
        val bundle = Bundle()
        // A null attrs map still logs the event, with an empty bundle.
        attrs?.entries?.forEach { (k, v) -> bundle.put(k, v) }
        analytics.logEvent(event, bundle)
    }

    private fun Bundle.put(key: String, value: Any) {
        // Branch order matters because String and the boxed primitives are also Serializable, so
        // they must match before the Serializable branch. Any other type throws
        // InvalidObjectException, which escapes sendEvent.
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Short -> putShort(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is String -> putString(key, value)
            is Serializable -> putSerializable(key, value)
            else -> throw InvalidObjectException("Type ${value.javaClass.simpleName} is not supported.")
        }
    }
}
