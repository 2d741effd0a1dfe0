/*
 * Covers the earnings balance screen and the instant payment confirmation screen, both built from
 * the Intent that Navigator started for a result from a plain host Activity. Each test answers the
 * balance, weekly transactions and instant payout endpoints on Backend, then waits for the list to
 * fill. It then checks texts, dialogs, analytics events and the Intents the screens start. Results
 * between the separately built screens are delivered by hand with receiveResult.
 */
package co.ralbelix.driver

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.ralbelix.common.presentation.components.activities.webviews.InternalWebViewActivity
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentConfirmationResponse
import co.ralbelix.driver.presentation.components.activities.earnings.EarningsBalanceActivity
import co.ralbelix.driver.presentation.components.activities.earnings.InstantPaymentConfirmationActivity
import co.ralbelix.driver.presentation.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Firebase Analytics is instrumented so its shadow applies; ShadowFirebaseAnalytics.events holds
 * logged event names as the first of each pair.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class EarningsBalanceTest {

    @get:Rule
    val backend = Backend()

    /**
     * Lazy, so the host is built on its first use inside a test, after Backend has started and
     * reset() has run.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Only the formatted amount varies. The first week carries its one day inline. The second week
     * has a transaction count but no days, and the screen fetches those when that week is tapped.
     */
    private fun balance(amount: String) = """{"amount":1,"amountFormatted":"$amount","instantPayoutEnabled":true,"period":"1-7 June",
        "transactionHistory":{"weeks":[
          {"weekStart":"2024-06-03","timeSpan":"3-9 June","numberOfTransactions":1,"data":[{"date":"Mon 3","transactions":[{"description":"Ride","amount":"€12","url":"http://127.0.0.1/t/1"}]}]},
          {"weekStart":"2024-05-27","timeSpan":"27 May-2 June","numberOfTransactions":1,"data":[]}]}}"""

    private val payout = """{"finalAmount":"€118","incomeAmount":"€120","commissionAmount":"€2","beneficiary":"Maria Perez","iban":"ES91 2100 0418 4502 0005 1332"}"""

    @Before
    fun reset() {
        ShadowFirebaseAnalytics.events.clear()
        // The token that the transaction web page later receives as EXTRA_TOKEN.
        SharedPrefsRepository.getInstance().writeToPreferences("Token", "tok")
    }

    private fun open(): EarningsBalanceActivity {
        Navigator.getInstance().navigateToMyBalance(host)
        // Builds the balance screen from the Intent that Navigator started, so it gets the same
        // extras as in the app.
        return Robolectric.buildActivity(EarningsBalanceActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    }

    private fun confirmation(): InstantPaymentConfirmationActivity {
        // Request code 1000 is the one the balance screen is shown to use. The screen is built
        // from the response given here, without the payout GET.
        Navigator.getInstance().navigateToInstantPaymentConfirmation(1000, host, InstantPaymentConfirmationResponse("€1", "€1", "€0", "Maria Perez", "ES91"))
        return Robolectric.buildActivity(InstantPaymentConfirmationActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Once loaded, the list holds four rows: the header at index 0 and the two weeks at indexes 2
     * and 3.
     */
    private fun EarningsBalanceActivity.items() = findViewById<LinearLayout>(R.id.list_itemsLayout)
    private fun EarningsBalanceActivity.text(id: Int) = items().getChildAt(0).findViewById<TextView>(id).text.toString()
    private fun EarningsBalanceActivity.days(listIndex: Int) = items().getChildAt(listIndex).findViewById<ViewGroup>(R.id.week_daysLayout)
        .let { days -> (0 until days.childCount).map { (days.getChildAt(it) as TextView).text.toString() } }
    private fun EarningsBalanceActivity.week(listIndex: Int) = items().getChildAt(listIndex).findViewById<View>(R.id.week_titleText)
    private fun dialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogTitle).text.toString()

    @Test
    fun theBalanceShowsItsWeeksAndAnInstantPaymentIsConfirmedAndUpdatesIt() {
        backend.answer("GET", "/driver/balance", balance("€120.50"))
        backend.answer("GET", "/driver/balance/transactions", """{"days":[{"date":"Tue 28","transactions":[{"description":"Toll","amount":"€3","url":"http://127.0.0.1/t/2"}]}]}""")
        val activity = open()
        backend.waitUntil { activity.items().childCount == 4 }
        assertEquals("€120.50", activity.text(R.id.balanceHeader_amountText))
        assertEquals("1-7 June", activity.text(R.id.balanceHeader_periodText))
        // The first week's days are added after a delay: none at first, and both rows within 250
        // ms. Each transaction row reads the description, two spaces, then the amount.
        assertEquals(listOf<String>(), activity.days(2))
        idleFor(250)
        assertEquals(listOf("Mon 3", "Ride  €12"), activity.days(2))
        // Only the screen-view event has been logged at this point.
        assertEquals(listOf("see_my_balance"), ShadowFirebaseAnalytics.events.map { it.first })

        activity.week(3).performClick()
        backend.waitUntil { activity.days(3).isNotEmpty() }
        assertEquals(listOf("Tue 28", "Toll  €3"), activity.days(3))
        // There is a single request, for the second week's start, because the first week's days
        // came with the balance answer.
        assertEquals("2024-05-27", backend.requests("GET", "/driver/balance/transactions").single().query["week_start"])
        (activity.items().getChildAt(3).findViewById<ViewGroup>(R.id.week_daysLayout).getChildAt(1)).performClick()
        // Clicking child 1 of the second week's days, the transaction row below the day row,
        // started the web page with that transaction's URL and the token stored in reset().
        val page = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(InternalWebViewActivity::class.java.name, page.component?.className)
        assertEquals("http://127.0.0.1/t/2", page.getStringExtra(InternalWebViewActivity.EXTRA_URL))
        assertEquals("tok", page.getStringExtra(InternalWebViewActivity.EXTRA_TOKEN))
        assertEquals("click_ride_details_from_balance", ShadowFirebaseAnalytics.events.last().first)

        backend.answer("GET", "/driver/balance/instant_payout", payout)
        // Tapping the button first fetches the payout details, then starts the confirmation screen
        // for a result with request code 1000.
        activity.items().getChildAt(0).findViewById<View>(R.id.balanceHeader_instantPaymentButton).performClick()
        backend.waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        val confirmation = Robolectric.buildActivity(InstantPaymentConfirmationActivity::class.java, started.intent).setup().get()
        assertEquals(listOf("€118", "€120", "€2", "Maria Perez", "ES91 2100 0418 4502 0005 1332"),
            listOf(R.id.instantPayment_finalAmountText, R.id.instantPayment_incomeAmountText, R.id.instantPayment_commissionAmountText,
                R.id.instantPayment_beneficiaryText, R.id.instantPayment_ibanText).map { confirmation.findViewById<TextView>(it).text.toString() })

        backend.answer("POST", "/driver/balance/instant_payout", """{"hasSucceeded":true,"balanceDetails":{"amount":0,"amountFormatted":"€2.50"}}""")
        confirmation.findViewById<View>(R.id.instantPayment_confirmButton).performClick()
        backend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(confirmation.getString(R.string.instantPaymentSuccessKey), ShadowToast.getTextOfLatestToast())
        // The screen finishes shortly after the success toast. Its result is then handed to the
        // balance screen, which shows the balanceDetails from the POST answer.
        idleFor(50)
        assertTrue(confirmation.isFinishing)
        shadowOf(activity).receiveResult(started.intent, shadowOf(confirmation).resultCode, shadowOf(confirmation).resultIntent)
        idleFor(0)
        assertEquals("€2.50", activity.text(R.id.balanceHeader_amountText))
    }

    @Test
    fun aFailedLoadIsRetriedAndARefusedOrFailedPaymentShowsItsDialog() {
        // A 500 answer shows the error layout. The retry button loads again once the good answer
        // is in place.
        backend.answer("GET", "/driver/balance", """{"error":{"name":"down","message":"down"}}""", 500)
        val activity = open()
        backend.waitUntil { activity.findViewById<View>(R.id.list_errorLayout).visibility == View.VISIBLE }
        backend.answer("GET", "/driver/balance", balance("€120.50"))
        activity.findViewById<View>(R.id.list_retryButton).performClick()
        backend.waitUntil { activity.items().childCount == 4 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.list_errorLayout).visibility)

        val button = activity.items().getChildAt(0).findViewById<View>(R.id.balanceHeader_instantPaymentButton)
        backend.answer("GET", "/driver/balance/instant_payout", """{"balanceDetails":{"amount":1,"amountFormatted":"€99","instantPayoutEnabled":false}}""", 409)
        button.performClick()
        // The button is disabled as soon as it is tapped, before the 409 answer arrives.
        assertFalse(button.isEnabled)
        backend.waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals(activity.getString(R.string.instantPaymentUnavailableKey), dialogTitle())
        idleFor(50)
        // The balanceDetails in the 409 answer replace the header amount, and instantPayoutEnabled
        // false hides the button.
        assertEquals("€99", activity.text(R.id.balanceHeader_amountText))
        assertEquals(View.GONE, button.visibility)

        // Each confirmation() call takes the next intent the host started, so the two screens
        // below are separate instances.
        val failed = confirmation()
        backend.answer("POST", "/driver/balance/instant_payout", """{"error":{"name":"bank","message":"bank down"}}""", 503)
        failed.findViewById<View>(R.id.instantPayment_confirmButton).performClick()
        backend.waitUntil { dialogTitle() == failed.getString(R.string.somethingWentWrongKey) }
        // A failed POST leaves the screen open with its spinner hidden.
        assertFalse(failed.isFinishing)
        assertEquals(View.GONE, failed.findViewById<View>(R.id.instantPayment_spinner).visibility)

        val refused = confirmation()
        backend.answer("POST", "/driver/balance/instant_payout", """{"hasSucceeded":false,"balanceDetails":{"amount":1,"amountFormatted":"€1"}}""")
        refused.findViewById<View>(R.id.instantPayment_confirmButton).performClick()
        backend.waitUntil { dialogTitle() == refused.getString(R.string.instantPaymentFailedKey) }
        // A refused payment keeps the screen open until the dialog's first button is tapped. It
        // then finishes with the returned BalanceDetails under EXTRA_BALANCE.
        assertFalse(refused.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialogButtons).getChildAt(0).performClick()
        idleFor(50)
        assertTrue(refused.isFinishing)
        assertEquals("€1", (shadowOf(refused).resultIntent.getSerializableExtra(Navigator.EXTRA_BALANCE) as BalanceDetails).amountFormatted)
    }
}
