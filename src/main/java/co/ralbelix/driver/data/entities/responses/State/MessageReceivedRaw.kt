/*
 * Wraps a received message with its state, optional notification and optional incentive goal, and
 * flattens the state's booking and receipt into a RideRequestViewState stamped with the caller's
 * time. Booking locations go through BookingMapper and the incentive goal through
 * IncentiveGoalMapper. Absent values default to 0, 0.0, empty text or LatLng().
 */
package co.ralbelix.driver.data.entities.responses.State

import co.ralbelix.common.data.entities.responses.InApp.InAppNotification
import co.ralbelix.common.data.entities.responses.IncentiveGoal.IncentiveGoal
import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.driver.data.entities.mappers.BookingMapper
import co.ralbelix.driver.data.entities.mappers.IncentiveGoalMapper
import co.ralbelix.driver.domain.models.RideRequestViewState

data class
MessageReceivedRaw(
    val type: String,
    val state: State,
    val payload: InAppNotification?,
    private val incentive_goal: IncentiveGoal?
) {
    fun toRideRequestViewState(timeStamp: Long): RideRequestViewState {
        // The mapped booking may be null, so every location field below falls back to a default;
        // eta and distance instead come straight from the raw booking.
        val booking = BookingMapper().transform(state.payload.booking)

        return RideRequestViewState(
            id = this.state.id,
            rideFareAmount = this.state.payload.receipt.ride_fare_without_promo?.amount ?: 0.0,
            rideFareFormatted = this.state.payload.receipt.ride_fare_without_promo?.formatted ?: "",
            eta = this.state.payload.booking.eta ?: 0,
            distance = this.state.payload.booking.distance ?: 0.0,
            destinationAddress = booking?.destination?.addressDetails?.address ?: "",
            destinationName = booking?.destination?.zone?.name ?: "",
            originAddress = booking?.origin?.addressDetails?.address ?: "",
            originLatLng = booking?.origin?.position ?: LatLng(),
            originName = booking?.origin?.zone?.name ?: "",
            surgeAmount = this.state.payload.receipt.surge?.items?.firstOrNull()?.amount ?: 0.0,
            surgeFormatted = this.state.payload.receipt.surge?.items?.firstOrNull()?.formatted ?: "",
            countdown = this.state.payload.properties.countdown,
            incentiveGoal = IncentiveGoalMapper().transform(this.incentive_goal),
            affiliateCode = this.state.payload.affiliate?.code ?: "",
            timeStampNewBooking = timeStamp
        )

    }
}
