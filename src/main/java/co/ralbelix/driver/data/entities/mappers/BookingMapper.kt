/*
 * Turns a raw booking into the domain Booking, keeping only origin and destination; a null booking
 * maps to null.
 */
package co.ralbelix.driver.data.entities.mappers

import co.ralbelix.driver.data.entities.responses.State.BookingRaw
import co.ralbelix.driver.domain.models.State.Booking

class BookingMapper {
    fun transform(booking: BookingRaw?): Booking? = booking?.let { Booking(it.origin, it.destination) }
}
