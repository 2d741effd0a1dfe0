/*
 * Ride endpoints held as nested Serializable parts. A Place has address details, a zone and a
 * position, and each part may be null, so readers check at every level.
 */
package co.ralbelix.driver.domain.models.State

import co.ralbelix.common.domain.models.Location.LatLng
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Origin and destination may each be null.
 */
class Booking(val origin: Place?, val destination: Place?) : Serializable

/**
 * A pickup or drop-off point; the raw booking carries it in this same shape.
 */
class Place(
    @SerializedName("address_details") val addressDetails: AddressDetails?,
    val zone: Zone?,
    val position: LatLng?
) : Serializable

class AddressDetails(val address: String?) : Serializable

class Zone(val name: String?) : Serializable
