/*
 * One shared instance sends reverse-geocoding requests to the backend's /geocode/reverse path and
 * reports each outcome to a single listener. The Retrofit client comes from a version-1 RestClient
 * adapter. The listener is read when an answer arrives, not when the request starts, so replacing
 * it in between sends that answer to the new listener. With no listener set, the answer is
 * dropped. ErrorMapper turns each failure into a ReverseGeocodeError before it is delivered.
 */
package co.ralbelix.common.domain.interactors.searchAddress

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.models.LocationItem
import co.ralbelix.common.domain.models.errors.searchAddress.ReverseGeocodeError
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.Query

/**
 * Asks the backend for the address at a position and tells the listener set last.
 */
class ReverseGeocodeUtils private constructor() {

    interface ReverseGeocodeListener {
        fun onReverseAddressSuccess(locationItem: LocationItem)

        fun onReverseAddressError(error: ReverseGeocodeError)
    }

    private interface GeocodeClient {
        @GET("/geocode/reverse")
        fun reverse(@Query("lat") lat: String, @Query("lng") lng: String, @Query("locale") locale: String,
                    @Query("service") service: String?, @Query("place_id") placeId: String?, callback: Callback<LocationItem>)
    }

    /**
     * lazy defers building the adapter and the interface proxy until the first getAddress call.
     */
    private val client by lazy { RestClient.getInstance().create(GeocodeClient::class.java) }
    private var listener: ReverseGeocodeListener? = null

    fun setListener(listener: ReverseGeocodeListener) {
        this.listener = listener
    }

    /**
     * service and placeId narrow the lookup when given; a null one is left out of the request.
     */
    fun getAddress(lat: String, lng: String, locale: String, service: String?, placeId: String?) {
        client.reverse(lat, lng, locale, service, placeId, object : Callback<LocationItem> {
            override fun success(locationItem: LocationItem, response: Response) {
                listener?.onReverseAddressSuccess(locationItem)
            }

            override fun failure(error: RetrofitError) {
                // A new error object is made for each failure, so no fields are left over from an
                // earlier one.
                listener?.onReverseAddressError(ErrorMapper().transform(ReverseGeocodeError(), error))
            }
        })
    }

    companion object {
        private val instance = ReverseGeocodeUtils()

        @JvmStatic
        fun get() = instance
    }
}
