/*
 * Runs the emergency report from the use case to the UI bus and checks both outcomes. An anonymous
 * subscriber collects whatever reaches the bus, and it is registered before and unregistered after
 * each test, so no test sees another's posts. Each test first primes the backend's reply for the
 * emergency endpoint. It then calls report() and inspects what the subscriber received and what
 * request was sent.
 */
package co.ralbelix.driver

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.repository.safety_kit.EmergencyRepository
import co.ralbelix.driver.domain.interactors.safety_kit.EmergencyCallUseCase
import co.ralbelix.driver.domain.models.safety_kit.EmergencyCallError
import co.ralbelix.driver.domain.models.safety_kit.EmergencyCallResponse
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The ride screen's emergency dialog is not in this code: the use case's public call is the
 * report's start.
 */
@RunWith(RobolectricTestRunner::class)
class EmergencyCallTest {

    @get:Rule
    val backend = Backend()

    /**
     * The bus callbacks fill this list. report() returns once it holds anything, so each test
     * expects exactly one entry.
     */
    private val received = ArrayList<Any>()

    private val caller = object {
        @Subscribe
        fun onReported(response: EmergencyCallResponse) {
            received.add(response)
        }

        @Subscribe
        fun onFailed(error: EmergencyCallError) {
            received.add(error)
        }
    }

    @Before
    fun register() = BusProvider.getUIBusInstance().register(caller)

    @After
    fun unregister() = BusProvider.getUIBusInstance().unregister(caller)

    private fun report() {
        // The wait below is what holds the assertions back until a response or an error has
        // reached the bus.
        EmergencyCallUseCase("booking-42", EmergencyRepository).execute()
        backend.waitUntil { received.isNotEmpty() }
    }

    @Test
    fun theReportPostsTheBookingToApiVersion2AndItsAnswerReachesTheCaller() {
        backend.answer("POST", "/service/emergency", "{}")
        report()
        assertTrue(received.single() is EmergencyCallResponse)
        val request = backend.requests("POST", "/service/emergency").single()
        assertEquals(mapOf("id_booking" to "booking-42"), request.form)
        assertEquals("2", request.headers["X-api-version"])
    }

    @Test
    fun aRefusedReportReachesTheCallerAsItsError() {
        // A 409 reply with an error body. The test expects that status and the body's message, not
        // its name, on the posted error.
        backend.answer("POST", "/service/emergency", """{"error":{"name":"booking_closed","message":"The ride has ended"}}""", 409)
        report()
        val error = received.single() as EmergencyCallError
        assertEquals(409 to "The ride has ended", error.status to error.message)
    }
}
