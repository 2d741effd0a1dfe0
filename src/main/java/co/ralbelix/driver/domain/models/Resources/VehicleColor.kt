/*
 * Gson reads hex_text into hexText. All four fields start as empty strings, so none is null unless
 * the JSON holds null.
 */
package co.ralbelix.driver.domain.models.Resources

import com.google.gson.annotations.SerializedName

/**
 * A colour a vehicle may have: hex is its own colour and hexText the colour its name is written
 * in over it, both as six hex digits without '#'.
 */
class VehicleColor {
    var id: String = ""
    var name: String = ""
    var hex: String = ""
    @SerializedName("hex_text")
    var hexText: String = ""
}
