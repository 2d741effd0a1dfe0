/*
 * Checks that the settings object inside the login's token answer decides which features the later
 * screens show, by reading them from the preferences. The rule chain starts the fake backend
 * first, then MainScreen's setup, then the start flow, so each later rule can use the answers of
 * the earlier ones. The single test logs in twice, once with every flag on and once with the flags
 * left out. Each time it follows the flow from the launch screen into the main screen, the balance
 * deep link, night mode and the profile screen.
 */
package co.ralbelix.driver

import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import co.ralbelix.common.presentation.utils.DeepLinkHandler
import co.ralbelix.driver.MainScreen.Companion.tabs
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.ActDriverProfile
import co.ralbelix.driver.presentation.components.activities.earnings.EarningsBalanceActivity
import co.ralbelix.driver.presentation.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The settings a login answer embeds turn on the features the screens read from the preferences.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class,
    ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.maps"])
class LoginSettingsTest {
    private val backend = Backend()
    private val main = MainScreen(backend)
    private val flow = StartFlow()

    /**
     * Outer rules set up first and tear down last, so the backend is running before
     * MainScreen.before registers its account answer on it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(main).around(flow)

    @Test
    fun fromTheLauncherTheLoginsSettingsTurnOnTheEarningsTabMyBalanceTheInvoicingEntryAndNightMode() {
        // Saved credentials give the start flow something to log in with, and that login is the
        // POST /oauth/token request answered below.
        SharedPrefsRepository.getInstance().writeToPreferences("USERNAME", "driver@example.com")
        SharedPrefsRepository.getInstance().writeToPreferences("PASSWORD", "secret")
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.98, 23.72)
        backend.answer("GET", "/driver/statistics", """{"rated": true, "recent_rating_limit": 20, "recent_average_rating": 4.8,
            "current_average_rating": 4.7, "rating_votes": 1, "votes": {"5": 1}}""")
        // The same pass runs with on true and then false, so the second pass must switch off
        // features the first one left on, not keep them from the earlier login.
        listOf(true, false).forEach { on ->
            // As an earlier login left them: night mode allowed, and the driver chose it.
            main.prefs.savePref("night_mode_allowed", true)
            main.prefs.savePref("selected_night_mode", 0)
            // flags begins with a comma so it can follow the auto_block value inside the settings
            // object; when on is false nothing is added, and those keys are left out rather than
            // set to false.
            val flags = if (on) ""","stats_enabled":true,"show_native_my_balance":true,"tax_id_enabled":true,"night_mode_allowed":true""" else ""
            backend.answer("POST", "/oauth/token", """{"access_token":"tok","settings":{"addresses":{"geocoding":{}},
                "views":{"upload_avatar":{"gallery_enabled":true}},"auto_block_after_soat_update_enabled":$on$flags}}""")
            // A balance deep link is waiting for the main screen: with show_native_my_balance it
            // should open EarningsBalanceActivity, and otherwise the AccountHistoryWebView action,
            // as asserted below.
            DeepLinkHandler.action = DeepLinkHandler.DeepLinkAction("balance")
            val start = flow.launch().get()
            // The start screen finishing marks the end of the login; the last intent it started is
            // then used to build the main screen.
            backend.waitUntil { start.isFinishing }
            val controller = Robolectric.buildActivity(ActDefault::class.java, shadowOf(start).nextStartedActivity).setup()
            val home = controller.get()

            assertEquals(on, main.prefs.getBooleanPref("auto_block_after_soat_update_enabled"))
            assertEquals(on, tabs(home).any { it.text.toString() == home.getString(R.string.statsDetailsEarnings) })
            // Reading every started intent empties the list, so each pass of the loop sees only
            // the intents it started itself.
            val started = generateSequence { shadowOf(home).nextStartedActivity }.toList()
            assertEquals(on, started.any { it.component?.className == EarningsBalanceActivity::class.java.name })
            assertEquals(!on, started.any { it.action == Navigator.ACTION_PREFIX + "AccountHistoryWebView" })
            // Saved mode 0 with night mode allowed gives MODE_NIGHT_YES; when the login leaves out
            // night_mode_allowed, the mode falls back to MODE_NIGHT_NO.
            assertEquals(if (on) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
            home.findViewById<View>(R.id.menuButton).performClick()
            home.findViewById<View>(R.id.menuRating).performClick()
            // Opening the menu and tapping the rating row starts the driver profile, and its tax
            // id row must follow tax_id_enabled.
            val profile = Robolectric.buildActivity(ActDriverProfile::class.java, home.started(ActDriverProfile::class.java)).setup()
            assertEquals(on, profile.get().findViewById<View>(R.id.taxIdOption).visibility == View.VISIBLE)
            // Both screens are destroyed here on each pass, because they were built by hand and
            // are not in MainScreen.opened, which is what after() cleans up.
            profile.pause().stop().destroy()
            controller.pause().stop().destroy()
        }
    }
}
