package co.ralbelix.driver.domain.models

import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.driver.domain.models.IncentiveGoal.IncentiveGoal

/**
 * What the main screen's request input shows of an incoming booking.
 */
data class RideRequestViewState(
    val id: String?,
    val rideFareAmount: Double,
    val rideFareFormatted: String,
    val eta: Int,
    val distance: Double,
    val destinationAddress: String,
    val destinationName: String,
    val originAddress: String,
    val originLatLng: LatLng,
    val originName: String,
    val surgeAmount: Double,
    val surgeFormatted: String,
    val countdown: Int?,
    val incentiveGoal: IncentiveGoal,
    val affiliateCode: String,
    val timeStampNewBooking: Long
)
