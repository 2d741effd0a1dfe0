/*
 * Checks that the tolls fare dialog fills its base, tolls and total fields from a receipt and
 * closes on its close button. Each receipt is parsed from JSON with Gson into ReceiptRaw and
 * turned into a receipt with toReceipt. It is then shown in a plain Robolectric activity. The
 * dialog has to be shown before its views are found and read.
 */
package co.ralbelix.driver

import android.app.Activity
import android.widget.TextView
import co.ralbelix.common.data.entities.responses.State.ReceiptRaw
import co.ralbelix.driver.presentation.components.dialogs.RideTollsFareDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RideTollsFareDialogTest {

    /**
     * Reads base, tolls and total in that order, so each assertion compares against a three-item
     * list.
     */
    private fun texts(dialog: RideTollsFareDialog) =
        listOf(R.id.baseFare, R.id.tollsFare, R.id.totalFare).map { dialog.findViewById<TextView>(it).text.toString() }

    @Test
    fun theDialogShowsBaseFareTollsAndTotalAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val receipt = Gson().fromJson("""{"total":{"is_percent":false,"amount":14,"formatted":"€14"},
            "ridefare":{"is_percent":false,"amount":11,"formatted":"€11"},
            "ride_fare_without_promo":{"is_percent":false,"amount":14,"formatted":"€14"},
            "toll_charges":{"items":[],"total":{"is_percent":false,"amount":3,"formatted":"€3"}}}""", ReceiptRaw::class.java).toReceipt()

        val dialog = RideTollsFareDialog(activity, receipt).apply { show() }
        // Base shows the ride fare's formatted value (€11), not the pre-promo fare (€14), and the
        // total is the receipt's own total.
        assertEquals(listOf("€11", "€3", "€14"), texts(dialog))
        dialog.findViewById<TextView>(R.id.closeButton).performClick()
        assertFalse(dialog.isShowing)

        // A receipt with only a total leaves all three fields empty, so even the total field does
        // not show its €0 here.
        val bare = Gson().fromJson("""{"total":{"is_percent":false,"amount":0,"formatted":"€0"}}""", ReceiptRaw::class.java).toReceipt()
        assertEquals(listOf("", "", ""), texts(RideTollsFareDialog(activity, bare).apply { show() }))
    }
}
