/*
 * Checks that the ride mappers turn parsed backend JSON into the app's models: each test parses
 * literal JSON with Gson into a response type and hands it to a mapper or an extension. route is
 * one receipt shared by the fare, ongoing-fare and booking cases, so its total of 14.2, its 15.00
 * fare without promo and its x1.2 surge reappear in their assertions.
 */
package co.ralbelix.driver

import co.ralbelix.driver.data.entities.mappers.DirectionsMapper
import co.ralbelix.driver.data.entities.mappers.FareCalculation.FareCalculationMapper
import co.ralbelix.driver.data.entities.mappers.OngoingFareMapper
import co.ralbelix.driver.data.entities.responses.Directions.DirectionsResults
import co.ralbelix.driver.data.entities.responses.Fare.ServiceOnGoingFaresResponse
import co.ralbelix.driver.data.entities.responses.State.MessageReceivedRaw
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RideMappersTest {

    /**
     * Reified, so the target class comes from the call's type argument or the parameter it is
     * passed to.
     */
    private inline fun <reified T> parse(json: String): T = Gson().fromJson(json, T::class.java)

    private val route = """{"total":{"is_percent":false,"amount":14.2,"formatted":"€14.20"},
        "ride_fare_without_promo":{"is_percent":false,"amount":15.0,"formatted":"€15.00"},
        "surge":{"type":"surge","items":[{"is_percent":true,"amount":1.2,"formatted":"x1.2"}],
          "total":{"is_percent":false,"amount":2.0,"formatted":"€2.00"}}}"""

    @Test
    fun fareAnswersMapToTheFareAndItsReceipt() {
        // The amount and its text come from route's total, and eta comes from nav.
        val fare = FareCalculationMapper().transform(parse("""{"search_token":"s1","id_product":"p","details":
            {"route":$route,"nav":{"eta":7}}}"""))
        assertEquals(listOf<Any?>("s1", "p", 14.2, "€14.20", 7), listOf(fare.search_token, fare.idProduct, fare.amount, fare.amountFormated, fare.eta))
        // route's surge section makes the receipt report a surge.
        assertTrue(fare.receipt!!.hasSurge())

        val ongoing = OngoingFareMapper().transform(parse("""{"service_fare":{"search_token":"s2","details":{"route":$route}}}"""))
        assertEquals("s2", ongoing.searchToken)
        assertEquals("€15.00", ongoing.receipt!!.rideFareWithoutPromo!!.amountFormatted)
        // Without details the ongoing fare keeps its token but has no receipt, and an empty answer
        // maps to null.
        assertNull(OngoingFareMapper().transform(parse<ServiceOnGoingFaresResponse>("""{"service_fare":{"search_token":"s3"}}""")).receipt)
        assertNull(OngoingFareMapper().transform(parse<ServiceOnGoingFaresResponse>("{}")))
    }

    @Test
    fun directionsDecodeTheRouteAndFindTollsUnlessThereIsNone() {
        val directions = DirectionsMapper().transform(parse<DirectionsResults>("""{"status":"OK","routes":[{"legs":[{"steps":[
            {"polyline":{"points":"_p~iF~ps|U_ulLnnqC"},"html_instructions":"Head north"},
            {"polyline":{"points":"_t~fGfzxbW"},"html_instructions":"Take the <b>Toll</b> road"}]}]}]}"""))
        // The route is the points decoded from the steps' polylines in order; one step's
        // instruction mentions a toll road, so tolls comes out true.
        assertEquals(listOf(38.5 to -120.2, 40.7 to -120.95, 43.252 to -126.453), directions.route.map { it.latitude to it.longitude })
        assertTrue(directions.tolls)

        // ZERO_RESULTS still maps to a result with an empty route and no tolls, while
        // OVER_QUERY_LIMIT maps to null.
        val none = DirectionsMapper().transform(parse<DirectionsResults>("""{"status":"ZERO_RESULTS","routes":[]}"""))
        assertTrue(none.route.isEmpty())
        assertFalse(none.tolls)
        assertNull(DirectionsMapper().transform(parse<DirectionsResults>("""{"status":"OVER_QUERY_LIMIT","routes":[]}""")))
    }

    @Test
    fun aBookingMessageBecomesTheRideRequestViewState() {
        val message = parse<MessageReceivedRaw>("""{"type":"new_booking","state":{"id":"b9","payload":{"receipt":$route,
            "booking":{"eta":4,"origin":{"address_details":{"address":"Main 1"},"zone":{"name":"Centre"},
              "position":{"latitude":37.9,"longitude":23.7}}},"properties":{"countdown":15},"affiliate":{"code":"H1"}}},
            "incentive_goal":{"remaining_rides":2,"total_rides":10,"reward_amount":{"is_percent":false,"amount":20.0,"formatted":"€20"}}}""")

        // 1234L becomes the booking's time stamp.
        val view = message.toRideRequestViewState(1234L)

        // Fare 15.0 is route's fare without promo, surge 1.2 and x1.2 come from its surge item,
        // and the missing destination gives distance 0.0 and empty names.
        assertEquals(listOf<Any?>("b9", 15.0, "€15.00", 4, 0.0, "", "", "Main 1", 37.9, "Centre", 1.2, "x1.2", 15, "H1", 1234L),
            listOf(view.id, view.rideFareAmount, view.rideFareFormatted, view.eta, view.distance, view.destinationAddress,
                view.destinationName, view.originAddress, view.originLatLng.latitude, view.originName, view.surgeAmount,
                view.surgeFormatted, view.countdown, view.affiliateCode, view.timeStampNewBooking))
        assertEquals(listOf<Any?>(2, 10, "€20"), view.incentiveGoal.let { listOf(it.remainingRides, it.totalRides, it.rewardAmount!!.formatted) })
        // Without an incentive goal the view still has one, but it has no reward amount.
        assertNull(message.copy(incentive_goal = null).toRideRequestViewState(0).incentiveGoal.rewardAmount)
    }
}
