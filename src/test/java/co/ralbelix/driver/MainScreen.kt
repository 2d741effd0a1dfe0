/*
 * A JUnit rule plus helpers that put the app in the state the main screen expects after a login,
 * then open that screen when a test asks. before() resets the process-wide singletons and shadows,
 * turns both location providers on, saves a token and a last position, and registers the default
 * account answer; a test may answer again before calling open(). open() closes earlier screens,
 * fetches the account, goes through the Navigator and records the controller in opened, which
 * after() tears down. The companion functions read and drive views, dialogs, the UI bus and the
 * recorded map calls.
 */
package co.ralbelix.driver

import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.utils.DeepLinkHandler
import co.ralbelix.driver.data.repository.Account.AccountRepository
import co.ralbelix.driver.data.repository_cached.account.AccountDataStatic
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase
import co.ralbelix.driver.domain.models.State.State
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.DefaultPresenter
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Opens the main screen as the start flow leaves the app: logged in (token), the last position in
 * the prefs, location on, the account that [backend] serves ([account] builds it) fetched. Every screen it
 * opened is destroyed after the test. Use with MainScreenTest's @Config.
 */
class MainScreen(private val backend: Backend) : ExternalResource() {
    /**
     * Every controller that open() built, in order; after() destroys those still alive, so tests
     * do not have to.
     */
    val opened = mutableListOf<ActivityController<ActDefault>>()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The app's preference access, which tests use to set feature flags before open() and to check
     * saved values afterwards.
     */
    val prefs = SharedPrefsUseCase()

    override fun before() {
        // The map and location shadows, the cached account and a waiting deep link belong to the
        // whole process and would carry into the next test, so they are cleared before each one.
        ShadowMaps.reset()
        ShadowLocationServices.reset()
        AccountUseCase.clear()
        DeepLinkHandler.action = null
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // A saved token is what lets the screen open as logged in.
        prefs.savePref("Token", "t0k3n")
        // The last position, sent later with status changes; the exit test expects lat 37.98 and
        // lng 23.72 in its form.
        prefs.savePref("latitude", 37.98)
        prefs.savePref("longtitude", 23.72)
        // Registered here so every test gets the default account unless it answers GET
        // /driver/account again before open().
        backend.answer("GET", "/driver/account", account())
    }

    override fun after() {
        // Controllers a test already destroyed on its own are skipped, so each one is torn down
        // only once.
        opened.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /**
     * The account JSON; [extra] adds or replaces top-level parts, [fields] the account's own.
     */
    fun account(fields: String = "", extra: String = "") = """{"status":"ACTIVE",
        "account":{"email":"d@ralbelix.co","leanplum_user_id":"lp1","reg_position_saved":true$fields},
        "vehicle":{"id":"v1","product_type":"Taxi","color_hex":"#FFFFFF"},"pictures":{},"opt_services":{},
        "driver_menu":{"driver_dynamic_pricing_url":"${backend.url}/surge.html","driver_change_avatar_url":"${backend.url}/avatar?a=1"},
        "driver_referrals":{"enabled":false}$extra}"""

    /**
     * Opens the main screen through navigateToStatus, in place of the one open, with the account
     * fetched and kept as the start flow leaves it.
     */
    fun open(input: DefaultPresenter.Input = DefaultPresenter.Input.createForStatus(), previousState: State? = null): ActivityController<ActDefault> {
        // Closing the earlier screens first leaves only the screen returned here alive.
        after()
        // The cached account is cleared and fetched again, so the screen sees the account the test
        // answered last; waitUntil blocks until the asynchronous fetch has stored it.
        AccountUseCase.clear()
        AccountUseCase(AccountRepository).execute()
        backend.waitUntil { AccountDataStatic.getInstance().hasAccount() }
        // A throwaway activity only serves as the caller of navigateToStatus, so the intent the
        // navigator builds can be taken from it.
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        Navigator.getInstance().navigateToStatus(from, input)
        // previous_state travels as an extra that the fare and cancel modal tests rely on; the
        // default null puts a null extra.
        val intent = shadowOf(from).nextStartedActivity.putExtra(ActDefault.EXTRA_PREVIOUS_STATE, previousState)
        val controller = Robolectric.buildActivity(ActDefault::class.java, intent)
        // Added before setup, so after() still tears it down if setup throws.
        opened += controller
        controller.setup()
        return controller
    }

    companion object {
        /**
         * Returns null when no dialog was shown or the latest one was dismissed, so tests can
         * assert that nothing is showing.
         */
        fun dialogTitle() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.dialogTitle)?.text?.toString()

        /**
         * Takes every child of the button row as a TextView; first throws NoSuchElementException
         * when no button has the text, and that fails the test.
         */
        fun clickDialog(text: String) = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialogButtons).let { buttons ->
            (0 until buttons.childCount).map { buttons.getChildAt(it) as TextView }.first { it.text.toString() == text }.performClick()
        }

        /**
         * Posts on the UI bus, so the screen's subscribers get the event as if the app had posted
         * it.
         */
        fun post(event: Any) = BusProvider.getUIBusInstance().post(event)

        /**
         * Every child of the tab bar is taken as a TextView, in the order the tabs were added.
         */
        fun tabs(activity: ActDefault) = activity.findViewById<ViewGroup>(R.id.tabBar).let { bar ->
            (0 until bar.childCount).map { bar.getChildAt(it) as TextView }
        }

        fun tab(activity: ActDefault, label: String) = tabs(activity).first { it.text.toString() == label }

        fun text(activity: ActDefault, id: Int) = activity.findViewById<TextView>(id).text.toString()

        fun visible(activity: ActDefault, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

        /**
         * The camera target of the app's last camera update, as the factory call that made it.
         */
        fun lastCamera() = ShadowMaps.calls.last { it.name == "animateCamera" || it.name == "moveCamera" }.args[0] as ShadowMaps.Call
    }
}
