package co.ralbelix.driver.domain.models.driver_earnings.rides

import java.io.Serializable

/**
 * A week of rides; week is the key the weekly-rides request takes. Its days come with that request.
 */
class RidesBreakdownWeek(val week: String = "", val timeSpan: String = "", val days: Array<RidesBreakdownDay>? = null) : Serializable
