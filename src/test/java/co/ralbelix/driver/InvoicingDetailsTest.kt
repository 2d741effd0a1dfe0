/*
 * Tests the invoicing details screen, which is reached through the Navigator from a bare host
 * activity. Before each test the account state is cleared and the backend is set to return a tax
 * id and an email, and open() waits until that tax id appears in its field. The tests check how
 * field validation drives the save button and the inline errors. They also check that invalid
 * input never produces a PUT, and that a successful save closes the screen while a refused one
 * keeps it open.
 */
package co.ralbelix.driver

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase
import co.ralbelix.driver.presentation.components.activities.earnings.InvoicingDetailsActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InvoicingDetailsTest {

    @get:Rule
    val backend = Backend()

    /**
     * A plain activity that serves only as the context the Navigator starts from. The started
     * intent is read back from its shadow.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun account() {
        AccountUseCase.clear()
        backend.answer("GET", "/driver/account", """{"account":{"invoice_vat_id":"GODE561231GR8","invoice_email":"maria@example.com"}}""")
    }

    private fun open(showBackArrow: Boolean): InvoicingDetailsActivity {
        Navigator.getInstance().navigateToInvoicingDetails(host, showBackArrow)
        val activity = Robolectric.buildActivity(InvoicingDetailsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The tax id field is filled from the account reply, so a non-empty field means loading
        // has finished.
        backend.waitUntil { activity.findViewById<EditText>(R.id.invoicing_vatIdEdit).text.isNotEmpty() }
        return activity
    }

    private fun InvoicingDetailsActivity.edit(id: Int) = findViewById<EditText>(id)
    /**
     * This helper checks the view's own visibility, not whether its parents are shown.
     */
    private fun InvoicingDetailsActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theAccountsDetailsAreFilledCheckedAndSavedAndTheScreenCloses() {
        val activity = open(showBackArrow = true)
        assertEquals("GODE561231GR8", activity.edit(R.id.invoicing_vatIdEdit).text.toString())
        assertEquals("maria@example.com", activity.edit(R.id.invoicing_emailEdit).text.toString())
        assertEquals(activity.getString(R.string.invoicingBackKey), activity.findViewById<TextView>(R.id.invoicing_toolbarButton).text)
        val save = activity.findViewById<View>(R.id.invoicing_saveButton)
        assertTrue(save.isEnabled)

        activity.edit(R.id.invoicing_emailEdit).setText("")
        // An empty email disables saving, but a malformed one leaves the button enabled.
        assertFalse(save.isEnabled)
        activity.edit(R.id.invoicing_emailEdit).apply { requestFocus(); setText("maria@") }
        // Moving focus away from the email field is what reveals its error text.
        activity.edit(R.id.invoicing_vatIdEdit).requestFocus()
        assertTrue(activity.shown(R.id.invoicing_emailErrorText))
        assertTrue(save.isEnabled)
        save.performClick()
        // The click is accepted, yet with the email error showing no PUT is made.
        assertTrue(backend.requests("PUT", "/driver/account").isEmpty())

        activity.edit(R.id.invoicing_emailEdit).apply { requestFocus(); setText("facturas@example.com") }
        assertFalse(activity.shown(R.id.invoicing_emailErrorText))
        backend.answer("PUT", "/driver/account", """{"account":{"invoice_vat_id":"GODE561231GR8","invoice_email":"facturas@example.com"}}""")
        save.performClick()
        // The save is asynchronous, and the screen finishes only after the PUT reply arrives.
        backend.waitUntil { activity.isFinishing }
        assertEquals(mapOf("invoice_vat_id" to "GODE561231GR8", "invoice_email" to "facturas@example.com"),
            backend.requests("PUT", "/driver/account").single().form)
        assertEquals(activity.getString(R.string.invoicingSavedKey), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongTaxIdShowsItsErrorAndIsNotSentAndAFailedSaveKeepsTheScreen() {
        val activity = open(showBackArrow = false)
        // Without the back arrow, the toolbar button reads as close instead of back.
        assertEquals(activity.getString(R.string.closeKey), activity.findViewById<TextView>(R.id.invoicing_toolbarButton).text)
        activity.edit(R.id.invoicing_vatIdEdit).apply { requestFocus(); setText("12345") }
        activity.edit(R.id.invoicing_emailEdit).requestFocus()
        assertTrue(activity.shown(R.id.invoicing_vatIdErrorText))
        activity.findViewById<View>(R.id.invoicing_saveButton).performClick()
        assertTrue(backend.requests("PUT", "/driver/account").isEmpty())

        activity.edit(R.id.invoicing_vatIdEdit).apply { requestFocus(); setText("ABC010203XY9") }
        assertFalse(activity.shown(R.id.invoicing_vatIdErrorText))
        // A 422 reply makes the save fail.
        backend.answer("PUT", "/driver/account", """{"error":{"name":"invalid","message":"Tax id taken"}}""", 422)
        activity.findViewById<View>(R.id.invoicing_saveButton).performClick()
        // The wait lasts until the request has been sent and the loading view is gone. Only then
        // is it certain that the screen stayed open.
        backend.waitUntil { backend.requests("PUT", "/driver/account").isNotEmpty() && !activity.shown(R.id.invoicing_loading) }
        assertFalse(activity.isFinishing)
        assertEquals("ABC010203XY9", backend.requests("PUT", "/driver/account").single().form["invoice_vat_id"])
    }
}
