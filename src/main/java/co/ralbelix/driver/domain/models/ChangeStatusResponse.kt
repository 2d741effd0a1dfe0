/*
 * Gson maps available and min_fare onto these fields. An answer lacking them gives not available
 * and a minimum fare of 0.0.
 */
package co.ralbelix.driver.domain.models

import com.google.gson.annotations.SerializedName

/**
 * The availability the server set, and the minimum fare while available.
 */
class ChangeStatusResponse {
    @SerializedName("available")
    var isAvailable: Boolean = false
    @SerializedName("min_fare")
    var minFare: Double = 0.0
}
