/*
 * Wraps the days of a week's ride breakdown. days may be null, so readers check before iterating.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdownDay

class DriverWeeklyRides(val days: Array<RidesBreakdownDay>?)
