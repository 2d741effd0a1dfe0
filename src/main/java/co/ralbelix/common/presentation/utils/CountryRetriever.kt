/*
 * Finds the user's country code, first from the carrier's network country. When no carrier country
 * is found, it starts location updates and reverse geocodes each location passed to
 * onLocationResponse. Each geocode reply stops location updates and fires exactly one of the two
 * callbacks.
 */
package co.ralbelix.common.presentation.utils

import co.ralbelix.common.domain.interactors.searchAddress.ReverseGeocodeUtils
import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.common.domain.models.Location.Location
import co.ralbelix.common.domain.models.LocationItem
import co.ralbelix.common.domain.models.TelephonyInfo
import co.ralbelix.common.domain.models.errors.searchAddress.ReverseGeocodeError
import co.ralbelix.common.presentation.utils.location.LocationUpdater

import java.util.Locale

class CountryRetriever(private val telephonyInfo: TelephonyInfo,
                       private val reverseGeocodeUtils: ReverseGeocodeUtils,
                       private val locationUpdater: LocationUpdater,
                       private val onCountryRetrieved: (String) -> Unit,
                       private val onCountryNotRetrieved: (Unit) -> Unit) {

    fun findCountry() {
        // The carrier path calls onCountryRetrieved at once, never starts location, and passes
        // networkCountryISO on without lowercasing it.
        if (telephonyInfo.noCarrierCountryFound())
            locationUpdater.initialize()
        else
            onCountryRetrieved(telephonyInfo.networkCountryISO)
    }

    fun onLocationResponse(location: Location) {
        geocode(location.position)
    }

    private fun geocode(latLng: LatLng?) {
        // The listener is replaced on every call, so if requests overlap, only the newest listener
        // gets replies.
        reverseGeocodeUtils.setListener(object :
            ReverseGeocodeUtils.ReverseGeocodeListener {
            override fun onReverseAddressSuccess(locationItem: LocationItem) {
                stopLocationUpdates()
                // Locale.ENGLISH keeps the lowercasing independent of the device locale, so "ES"
                // always becomes "es".
                onCountryRetrieved(locationItem.addressDetails.country.isoCode!!.toLowerCase(Locale.ENGLISH))
            }

            override fun onReverseAddressError(error: ReverseGeocodeError) {
                stopLocationUpdates()
                onCountryNotRetrieved(Unit)
            }
        })

        // A null position sends the string "null" for both coordinates, because toString on a null
        // Double? yields "null".
        reverseGeocodeUtils.getAddress(
            latLng?.latitude.toString(),
            latLng?.longitude.toString(),
            PhoneUtils.getLocale(),
            null, null
        )
    }

    private fun stopLocationUpdates() { locationUpdater.stopLocationUpdates() }
}
