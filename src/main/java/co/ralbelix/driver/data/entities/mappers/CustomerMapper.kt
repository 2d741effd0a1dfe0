/*
 * Maps a present raw customer to an empty domain Customer and null to null, without copying any
 * field.
 */
package co.ralbelix.driver.data.entities.mappers

import co.ralbelix.driver.data.entities.responses.State.CustomerRaw
import co.ralbelix.driver.domain.models.State.Customer

class CustomerMapper {
    fun transform(customer: CustomerRaw?): Customer? = customer?.let { Customer() }
}
