/*
 * Gson target for a reverse-geocode answer; only the country inside address_details is mapped.
 */
package co.ralbelix.common.domain.models

import com.google.gson.annotations.SerializedName

/**
 * An address found for a position.
 */
class LocationItem(
    @SerializedName("address_details")
    val addressDetails: AddressDetails
) {
    class AddressDetails(val country: Country)
}
