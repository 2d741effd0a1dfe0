/*
 * Weeks of rides, each keyed by its week string.
 */
package co.ralbelix.driver.domain.models.driver_earnings.rides

class RidesBreakdown(val weeks: Array<RidesBreakdownWeek>)
