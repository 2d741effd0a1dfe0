/*
 * Gson model of a country; iso_code may be null, and phone_code is a plain number.
 */
package co.ralbelix.common.domain.models

import com.google.gson.annotations.SerializedName

data class Country(
    val name: String,
    @SerializedName("iso_code")
    val isoCode: String?,
    @SerializedName("phone_code")
    val phoneCode: Int
)
