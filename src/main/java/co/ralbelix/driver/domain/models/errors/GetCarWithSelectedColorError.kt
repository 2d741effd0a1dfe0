/*
 * Error that carries a vehicle colour, empty by default and settable by callers.
 */
package co.ralbelix.driver.domain.models.errors

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.driver.domain.models.Resources.VehicleColor

class GetCarWithSelectedColorError : Error() {
    var vehicleColor: VehicleColor = VehicleColor()
}
