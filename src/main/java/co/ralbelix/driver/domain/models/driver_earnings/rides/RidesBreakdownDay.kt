/*
 * A day of rides under its date label, kept as an array of display-ready strings.
 */
package co.ralbelix.driver.domain.models.driver_earnings.rides

import java.io.Serializable

class RidesBreakdownDay(val date: String, val rides: Array<Ride>) : Serializable {

    /**
     * A ride of the day; url is its details page.
     */
    class Ride(val description: String, val amount: String, val url: String) : Serializable
}
