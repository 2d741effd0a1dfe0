/*
 * Checks that an account fetched through AccountRepository leaves its ride states, each with its
 * receipt, in the StatesStatus singleton. The fake backend answers the account call; the test
 * first clears the singleton so that waiting for a value sees only this answer. The states list
 * holds a fare state and a null entry, so both mapped and empty states are checked.
 */
package co.ralbelix.driver

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.data.repository.Account.AccountRepository
import co.ralbelix.driver.domain.models.StatesStatus
import co.ralbelix.driver.presentation.presenters.BasePresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RideStatesTest {

    @get:Rule
    val backend = Backend()

    /**
     * A money JSON object whose text is the euro sign and the value, so 12.5 becomes "€12.5".
     */
    private fun amount(value: Double) = """{"is_percent":false,"amount":$value,"formatted":"€$value"}"""

    @Test
    fun theStatesOfAnyBackendAnswerReachThePresentersMappedWithTheirReceipt() {
        object : BasePresenter() {
            override fun getScreen(): BaseScreen? = null
        }
        // Cleared so the wait below passes only once this fetch has stored its states.
        StatesStatus.getInstance().lastStates = null
        backend.answer("GET", "/driver/account", """{"account":{},"states":[{"id":"b1","type":"fare",
            "properties":{"polling_frequency":5,"request_search_token":"st"},
            "payload":{"payment":{"cash":true},"affiliate":{"code":"H1"},"messages":[{},{}],
              "receipt":{"total":${amount(12.5)},"ridefare":${amount(10.0)},"fare_tolls_included":true,
                "toll_charges":{"type":"tolls","items":[{"type":"toll","description":"Bridge","is_percent":false,
                  "amount":2.5,"formatted":"€2.5"}],"total":${amount(2.5)}}},
              "booking":{"origin":{"address_details":{"address":"Main 1"},"zone":{"name":"Centre"}}},
              "properties":{"toll_fare":true,"countdown":30}}},null]}""")

        // The fetch answers in the background; the test waits on the singleton rather than on the
        // call.
        AccountRepository.getAccount(emptyMap())
        backend.waitUntil { StatesStatus.getInstance().lastStates != null }

        val states = StatesStatus.getInstance().lastStates!!.states
        // A null entry in the answer stays null in its position.
        assertNull(states[1])
        val state = states[0]!!
        assertEquals("b1", state.id)
        // cash comes from the payment, and the toll flag from payload properties, while the
        // delivery code flag, absent here, is false.
        assertTrue(state.isFare() && state.cash && state.propertyTollFare && !state.propertyDeliveryCode)
        assertEquals(listOf("H1", "st", "Main 1", "Centre"), listOf(state.affiliateCode, state.requestSearchToken,
            state.booking!!.origin!!.addressDetails!!.address, state.booking!!.origin!!.zone!!.name))
        assertEquals(listOf(5, 30, 2), listOf(state.pollingFrequency, state.countDownTime, state.passengerMessages!!.size))
        assertNull(state.customer)
        val receipt = state.receipt!!
        assertEquals("€12.5", receipt.total.amountFormatted)
        // The fare amount is a Float, so 10.0 compares as 10f.
        assertEquals(10f, receipt.rideFare!!.amount)
        // Receipt parts the answer lacks, such as payable and promo, stay null.
        assertNull(receipt.payable)
        assertNull(receipt.promo)
        assertEquals("tolls", receipt.tolls!!.fareReceiptItem.type)
        assertEquals("Bridge", receipt.tolls!!.items.single().description)
        // fare_tolls_included sets isTollsIncluded, and the one Bridge item makes the tolls have
        // items.
        assertTrue(receipt.isTollsIncluded && receipt.hasTollsWithItems())
        assertFalse(receipt.isShowRoundingDisclaimer)
    }
}
