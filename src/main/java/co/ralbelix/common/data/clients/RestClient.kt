package co.ralbelix.common.data.clients

import co.ralbelix.common.presentation.components.Taxibeat
import co.ralbelix.driver.R
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import retrofit.Endpoint
import retrofit.RestAdapter

/**
 * Builds the adapters for the app's backend. The server's address is the string resource
 * base_url, which the preference of the same name overrides; it is read on every request, so a
 * changed setting takes effect at once. The driver's token goes with every request once a login
 * has stored it.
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

    @JvmStatic
    fun getInstance(): RestAdapter = build(1)

    @JvmStatic
    fun setApiVersion2(): RestAdapter = build(2)

    private fun build(apiVersion: Int): RestAdapter = RestAdapter.Builder()
        .setEndpoint(endpoint)
        .setRequestInterceptor { request ->
            request.addHeader(API_VERSION_HEADER, apiVersion.toString())
            SharedPrefsRepository.getInstance().readString(TOKEN_KEY)?.let {
                request.addHeader("Authorization", "Bearer $it")
            }
        }
        .build()
}
