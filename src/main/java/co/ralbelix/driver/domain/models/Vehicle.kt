/*
 * Gson fills the vehicle from snake_case keys. id, modelName and plates start as empty strings,
 * modelYear starts at 0, and productType and colorHex stay null when absent.
 */
package co.ralbelix.driver.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Vehicle : Serializable {
    var id: String = ""
    @SerializedName("model_name")
    var modelName: String = ""
    @SerializedName("model_year")
    var modelYear: Int = 0
    var plates: String = ""
    @SerializedName("product_type")
    var productType: String? = null
    @SerializedName("color_hex")
    var colorHex: String? = null

    /**
     * Null and an empty string both count as no colour: colorHex "" gives false.
     */
    fun hasColor() = !colorHex.isNullOrEmpty()
}
