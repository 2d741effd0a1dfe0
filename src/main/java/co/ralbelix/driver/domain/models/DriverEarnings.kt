/*
 * Holds two DriverEarningsDetails side by side. The nested Comparable is a plain three-valued enum
 * that, inside this class, shadows Kotlin's Comparable interface of the same name.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.driver.domain.models.driver_earnings.DriverEarningsDetails

/**
 * Today's and this week's earnings, each shown on its own page of the Earnings tab.
 */
class DriverEarnings(val today: DriverEarningsDetails, val thisWeek: DriverEarningsDetails) {

    enum class Comparable { POSITIVE, NEGATIVE, EQUAL }
}
