/*
 * Exercises showBeatFragmentDialog, which hosts any Fragment class inside a BeatFragmentDialog on
 * an AppCompatActivity. The dialog is found by the canonical name of its class, used as the tag,
 * and its content is the only fragment in its child manager. Fragment transactions are committed
 * on the main looper, so every step idles it before looking.
 */
package co.ralbelix.driver

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.ralbelix.common.presentation.components.custom.InApp.BeatFragmentDialog
import co.ralbelix.common.presentation.components.custom.InApp.showBeatFragmentDialog
import co.ralbelix.common.presentation.components.custom.InApp.withArguments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeatFragmentDialogTest {

    /**
     * A nested, not inner, class with the default constructor, so the fragment manager can build
     * it again after a recreate. requireArguments throws if no arguments were given.
     */
    class Breakdown : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(requireContext()).apply { text = requireArguments().getString("title") }
    }

    /**
     * JUnit makes a new test instance per test, so each test gets its own set-up host.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns null once the dialog has been removed from the manager.
     */
    private fun dialog() = host.get().supportFragmentManager
        .findFragmentByTag(BeatFragmentDialog::class.java.canonicalName) as BeatFragmentDialog<*>?

    private fun content(dialog: BeatFragmentDialog<*>) = dialog.childFragmentManager.fragments.single()

    @Test
    fun anyFragmentShowsInTheDialogWithItsArgumentsAndTheCloseButtonClosesIt() {
        host.get().showBeatFragmentDialog(Breakdown::class) { withArguments { putString("title", "Today's earnings") } }
        idle()

        val dialog = dialog()!!
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals("Today's earnings", (content(dialog).view as TextView).text)
        val close = dialog.requireView().findViewById<TextView>(R.id.dialogCloseText)
        assertEquals("fragmentDialogCloseButton", close.contentDescription)

        close.performClick()
        idle()
        assertNull(dialog())
    }

    @Test
    fun itKeepsOneCopyOfItsContentAcrossARecreateUnlessItClosesOnPause() {
        // withAutoDismiss(false) keeps the dialog through the recreate. The single() in content()
        // would fail if the dialog came back holding its content twice.
        host.get().showBeatFragmentDialog(Breakdown::class) {
            withAutoDismiss(false)
            withArguments { putString("title", "Weekly earnings") }
        }
        idle()
        host.recreate()
        idle()

        val dialog = dialog()!!
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals("Weekly earnings", (content(dialog).view as TextView).text)

        dialog.dismiss()
        idle()
        // Shown again without withAutoDismiss(false), the dialog is removed when the host pauses.
        host.get().showBeatFragmentDialog(Breakdown::class) { withArguments { putString("title", "Weekly earnings") } }
        idle()
        host.pause()
        idle()
        assertNull(dialog())
    }
}
