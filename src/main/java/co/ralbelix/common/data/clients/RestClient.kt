/*
 * Builds Retrofit adapters that all share one endpoint object and one Gson converter. getInstance
 * and setApiVersion2 each build a new adapter, which differs from the others only in the version
 * it sends in X-Api-Version. The interceptor runs before every request and reads the stored token
 * at that moment, so a token saved after an adapter was built still goes out. The converter parses
 * each body as usual and also hands driver answers on to the UI bus.
 */
package co.ralbelix.common.data.clients

import android.os.Handler
import android.os.Looper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.presentation.components.Taxibeat
import co.ralbelix.driver.R
import co.ralbelix.driver.data.entities.mappers.StateMapper
import co.ralbelix.driver.data.entities.responses.DriverResponse
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import com.google.gson.Gson
import retrofit.Endpoint
import retrofit.RestAdapter
import retrofit.converter.GsonConverter
import retrofit.mime.TypedInput
import java.lang.reflect.Type

/**
 * Builds the adapters for the app's backend. The server's address is the string resource
 * base_url, which the preference of the same name overrides; it is read on every request, so a
 * changed setting takes effect at once. The driver's token goes with every request once a login
 * has stored it. Every driver answer passes through the converter, which maps its ride states and
 * posts them on the UI bus from the main thread.
 */
object RestClient {

    const val BASE_URL_KEY = "base_url"
    const val TOKEN_KEY = "Token"
    const val API_VERSION_HEADER = "X-Api-Version"

    private val endpoint = object : Endpoint {
        override fun getUrl(): String = SharedPrefsRepository.getInstance().readString(BASE_URL_KEY)
            ?: Taxibeat.getInstance().getString(R.string.base_url)

        override fun getName(): String = "backend"
    }

    private val converter = object : GsonConverter(Gson()) {
        // The parsed answer is always returned unchanged. A DriverResponse is also mapped to
        // states, and the states are posted through a main-looper Handler, so UI-bus subscribers
        // run on the main thread whichever thread parsed the body.
        override fun fromBody(body: TypedInput, type: Type): Any? = super.fromBody(body, type).also { answer ->
            (answer as? DriverResponse)?.let { StateMapper().transform(it) }?.let { states ->
                Handler(Looper.getMainLooper()).post { BusProvider.getUIBusInstance().post(states) }
            }
        }
    }

    /**
     * Nothing is cached here: every call builds a fresh adapter that sends version 1.
     */
    @JvmStatic
    fun getInstance(): RestAdapter = build(1)

    @JvmStatic
    fun setApiVersion2(): RestAdapter = build(2)

    private fun build(apiVersion: Int): RestAdapter = RestAdapter.Builder()
        .setEndpoint(endpoint)
        .setConverter(converter)
        .setRequestInterceptor { request ->
            request.addHeader(API_VERSION_HEADER, apiVersion.toString())
            // With no token stored, no Authorization header is added; with the token abc, the
            // header is Authorization: Bearer abc.
            SharedPrefsRepository.getInstance().readString(TOKEN_KEY)?.let {
                request.addHeader("Authorization", "Bearer $it")
            }
        }
        .build()
}
