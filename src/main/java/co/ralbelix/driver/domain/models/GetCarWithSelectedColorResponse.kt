/*
 * Gson reads has_car and car. car starts as an empty string, so hasCar, not the string, tells
 * whether a picture exists.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.driver.domain.models.Resources.VehicleColor
import com.google.gson.annotations.SerializedName

/**
 * The picture of the driver's car in the colour asked for, when the server has one; the colour
 * travels with it.
 */
class GetCarWithSelectedColorResponse {
    @SerializedName("has_car")
    var hasCar: Boolean = false
    var car: String = ""
    /**
     * Gson skips transient fields, so the colour never comes from the answer.
     * GetCarWithSelectedColorUseCase sets it once the answer has arrived.
     */
    @Transient
    var vehicleColor: VehicleColor = VehicleColor()
}
