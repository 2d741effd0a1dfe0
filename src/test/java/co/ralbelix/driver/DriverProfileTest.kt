/*
 * Drives two driver profile screens, ActDriverProfile and the sectioned ActDriverProfileNew,
 * against canned account and statistics answers. They open either from the main screen's side menu
 * or directly through Screens. Each test reads the shown texts, rating bars and row visibility,
 * then taps rows and checks the Intent each one starts. The rule chain starts Backend before
 * MainScreen and Screens. driver() stores the feature settings and answers before any screen
 * opens.
 */
package co.ralbelix.driver

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import co.ralbelix.common.presentation.components.activities.webviews.InternalWebViewActivity
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.ActDriverProfile
import co.ralbelix.driver.presentation.components.activities.ActDriverProfileNew
import co.ralbelix.driver.presentation.components.activities.ActUploadPhoto
import co.ralbelix.driver.presentation.components.activities.earnings.InvoicingDetailsActivity
import co.ralbelix.driver.presentation.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric applies shadows only to instrumented classes, so the Play services, maps and
 * location packages are listed next to their shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class,
    ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.maps"])
class DriverProfileTest {
    private val backend = Backend()
    private val main = MainScreen(backend)
    private val screens = Screens()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(main).around(screens)

    /**
     * Settings behind the avatar, SOAT, criminal record, tag and tax ID rows. driver() turns them
     * all on and unratedDriverWithEmail() turns them all off.
     */
    private val flags = listOf("avatar_update_enabled", "soat_update_enabled", "criminal_update_enabled", "tag_update_enabled", "tax_id_enabled")

    @Before
    fun driver() {
        flags.forEach { main.prefs.savePref(it, true) }
        // The account answer carries a null email and an avatar URL on Backend itself, so the
        // avatar image is fetched from the answer given just below.
        backend.answer("GET", "/driver/account", main.account(""","name_formatted":"Nikos P.","email":null,"phone_number":"+30 690 000 0000"""",
            ""","pictures":{"avatar":"${backend.url}/avatars/me.png"},"driver_menu":{"driver_change_avatar_url":"https://pages/avatar?a=1",
            "service_info":{"label":"Service info","url":"https://pages/info"}}"""))
        backend.answer("GET", "/avatars/me.png", png(10, 10, 0x1B2845))
        // The five vote counts add up to rating_votes, 30+6+2+1+1 = 40. checkRating reads them
        // back as each bar's progress over a max of 40.
        backend.answer("GET", "/driver/statistics", """{"rated": true, "recent_rating_limit": 20, "recent_rating_method_past_n_rides": true,
            "recent_average_rating": 4.8, "current_average_rating": 4.7, "rides_last_month": 12, "rides_total": 340, "favorites_count": 5,
            "rating_votes": 40, "votes": {"5": 30, "4": 6, "3": 2, "2": 1, "1": 1}}""")
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun stars(screen: View, id: Int) = screen.findViewById<ProgressBar>(id).let { it.progress to it.max }

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each tap returns the Intent
     * that its own click started.
     */
    private fun tap(screen: Activity, view: View): Intent {
        view.performClick()
        return shadowOf(screen).nextStartedActivity
    }

    private fun checkRating(screen: View) {
        // The label follows recent_rating_limit and recent_rating_method_past_n_rides. The average
        // shown is recent_average_rating, 4.8, not current_average_rating.
        assertEquals("Average of your last 20 rides", screen.findViewById<TextView>(R.id.ratingLabel).text.toString())
        assertEquals("4.8", screen.findViewById<TextView>(R.id.ratingAverage).text.toString())
        assertEquals("40", screen.findViewById<TextView>(R.id.ratingVotes).text.toString())
        assertEquals(listOf(30 to 40, 6 to 40, 2 to 40, 1 to 40, 1 to 40),
            listOf(R.id.stars5, R.id.stars4, R.id.stars3, R.id.stars2, R.id.stars1).map { stars(screen, it) })
    }

    private fun checkRequests() {
        // single() requires each screen to have fetched the account and the statistics exactly
        // once. getValue throws if embed is missing.
        assertTrue(backend.requests("GET", "/driver/account").single().query.getValue("embed").contains("driver_menu"))
        assertEquals("ratings", backend.requests("GET", "/driver/statistics").single().query["embed"])
    }

    private fun assertAction(screen: String, intent: Intent) = assertEquals(Navigator.ACTION_PREFIX + screen, intent.action)

    /**
     * component!! fails for an intent that names no explicit class.
     */
    private fun assertOpens(type: Class<out Activity>, intent: Intent) = assertEquals(type.name, intent.component!!.className)

    /**
     * The main screen, and the screen its side menu's [item] opens.
     */
    private fun <T : Activity> fromMenu(item: Int, type: Class<T>): Pair<ActDefault, T> {
        val home = main.open().get()
        home.findViewById<View>(R.id.menuButton).performClick()
        home.findViewById<View>(item).performClick()
        return home to screens.open(type, home.started(type))
    }

    @Test
    fun theMenusRatingOpensTheProfileWhichShowsTheAccountAndStatisticsAndEachRowOpensItsScreen() {
        val (home, screen) = fromMenu(R.id.menuRating, ActDriverProfile::class.java)
        // Waits for both the statistics, through the favorites count, and the avatar download,
        // since they arrive separately.
        backend.waitUntil { text(screen, R.id.favorites) == "5" && screen.findViewById<View>(R.id.avatar).bitmap() != null }
        // The side menu shows current_average_rating, 4.7, while the profile shows the recent
        // average, 4.8.
        assertEquals("★ 4.7", home.findViewById<TextView>(R.id.menuRating).text.toString())

        checkRequests()
        assertEquals("Nikos P.", text(screen, R.id.driverName))
        // A null email is shown as the profileNoEmailKey string. The same text is passed on as
        // EXTRA_EMAIL when the email row is tapped.
        assertEquals(screen.getString(R.string.profileNoEmailKey), text(screen, R.id.email))
        assertEquals("+30 690 000 0000", text(screen, R.id.phone))
        assertEquals(10, screen.findViewById<View>(R.id.avatar).bitmap()!!.width)
        checkRating(screen.window.decorView)
        assertEquals(listOf("12", "340", "5"), listOf(R.id.monthRides, R.id.totalRides, R.id.favorites).map { text(screen, it) })
        assertEquals("Service info", text(screen, R.id.serviceInfo))
        // With every flag on and a driver menu present, all the optional rows and their separators
        // are visible.
        assertTrue(listOf(R.id.vehiclePanel, R.id.changeAvatar, R.id.serviceInfo, R.id.soatUpdateSeparator, R.id.soatUpdate,
            R.id.penalRecordUpdateSeparator, R.id.penalRecordUpdate, R.id.tagUpdateSeparator, R.id.tagUpdate, R.id.taxIdSeparator,
            R.id.taxIdOption).all { screen.findViewById<View>(it).visibility == View.VISIBLE })

        val email = tap(screen, screen.findViewById(R.id.email))
        assertAction("ChangeEmail", email)
        assertEquals(screen.getString(R.string.profileNoEmailKey), email.getStringExtra(Navigator.EXTRA_EMAIL))
        assertAction("ChangeNumber", tap(screen, screen.findViewById(R.id.phone)))
        assertAction("ChangePin", tap(screen, screen.findViewById(R.id.changePin)))
        assertOpens(ActUploadPhoto::class.java, tap(screen, screen.findViewById(R.id.changeAvatar)))
        assertEquals("https://pages/info", tap(screen, screen.findViewById(R.id.serviceInfo)).getStringExtra(InternalWebViewActivity.EXTRA_URL))
        assertTrue(tap(screen, screen.findViewById(R.id.penalRecordUpdate)).getBooleanExtra(Navigator.EXTRA_SKIPPABLE, false))
        assertTrue(tap(screen, screen.findViewById(R.id.tagUpdate)).getBooleanExtra(Navigator.EXTRA_SHOW_BACK_ARROW, false))
        assertOpens(InvoicingDetailsActivity::class.java, tap(screen, screen.findViewById(R.id.taxIdOption)))

        // The SOAT row first shows an alert. Its message is the general one because
        // auto_block_after_soat_update_enabled is not set, and the first dialog button starts
        // ChangeSoat.
        screen.findViewById<View>(R.id.soatUpdate).performClick()
        assertEquals(screen.getString(R.string.changeSOATGeneralAlertKey), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogMessage).text.toString())
        assertAction("ChangeSoat", tap(screen, ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialogButtons).getChildAt(0)))
    }

    @Test
    fun theMenusProfileItemOpensTheSectionedProfileWhichShowsTheAccountAndRatingAndEachItemOpensItsScreen() {
        val (home, screen) = fromMenu(R.id.menuProfile, ActDriverProfileNew::class.java)
        val statistics = screen.findViewById<ViewGroup>(R.id.statisticsSection)
        // The statistics section gets one child view once the statistics arrive, so childCount ==
        // 1 marks them as loaded.
        backend.waitUntil { statistics.childCount == 1 && screen.findViewById<View>(R.id.avatar).bitmap() != null }
        assertEquals("★ 4.7", home.findViewById<TextView>(R.id.menuRating).text.toString())

        checkRequests()
        assertEquals("Nikos P.", text(screen, R.id.driverName))
        checkRating(statistics)
        val profile = screen.findViewById<ViewGroup>(R.id.profileSection)
        val vehicle = screen.findViewById<ViewGroup>(R.id.vehicleSection)
        // Pairs each row's title with its value, or with null when the value view is not visible.
        fun item(section: ViewGroup, index: Int) = section.getChildAt(index).let {
            it.findViewById<TextView>(R.id.itemTitle).text.toString() to it.findViewById<TextView>(R.id.itemValue).takeIf { v -> v.visibility == View.VISIBLE }?.text?.toString()
        }
        // Rows keep a fixed order. The profile section holds avatar, email, phone and PIN. The
        // vehicle section holds service info, SOAT, criminal records, tag and invoicing. The taps
        // below rely on these indexes.
        assertEquals(listOf(screen.getString(R.string.editAvatarButtonKey) to null, "E-mail" to screen.getString(R.string.profileNoEmailKey),
            "Phone" to "+30 690 000 0000", "Change PIN" to null), (0 until profile.childCount).map { item(profile, it) })
        assertEquals(listOf("Service info", "Update SOAT", "Update criminal records", "Update tag", "Invoicing details"),
            (0 until vehicle.childCount).map { item(vehicle, it).first })

        assertOpens(ActUploadPhoto::class.java, tap(screen, profile.getChildAt(0)))
        assertAction("ChangeEmail", tap(screen, profile.getChildAt(1)))
        assertAction("ChangeNumber", tap(screen, profile.getChildAt(2)))
        assertAction("ChangePin", tap(screen, profile.getChildAt(3)))
        assertEquals("https://pages/info", tap(screen, vehicle.getChildAt(0)).getStringExtra(InternalWebViewActivity.EXTRA_URL))
        // The sectioned screen starts ChangeSoat straight from the row, with no alert first.
        assertAction("ChangeSoat", tap(screen, vehicle.getChildAt(1)))
        assertAction("UploadCriminalRecords", tap(screen, vehicle.getChildAt(2)))
        assertAction("UploadTag", tap(screen, vehicle.getChildAt(3)))
        assertOpens(InvoicingDetailsActivity::class.java, tap(screen, vehicle.getChildAt(4)))
    }

    /**
     * An unrated driver with an email, no pictures, no driver menu and every flag off. With limit
     * 3 and the months method, the rating label counts months.
     */
    private fun unratedDriverWithEmail(email: String) {
        flags.forEach { main.prefs.savePref(it, false) }
        backend.answer("GET", "/driver/account", """{"account": {"name_formatted": "Nikos P.", "email": "$email"}}""")
        backend.answer("GET", "/driver/statistics", """{"rated": false, "recent_rating_limit": 3, "recent_rating_method_past_n_months": true}""")
    }

    @Test
    fun theVehicleRowsSeparatorsAndSoatWarningFollowTheSettingsAndAChangedEmailIsReadAgain() {
        unratedDriverWithEmail("old@mail.co")
        // Only the SOAT and tax ID rows are switched back on, plus auto-block, which changes the
        // SOAT alert to changeSOATAlertKey.
        listOf("soat_update_enabled", "tax_id_enabled", "auto_block_after_soat_update_enabled").forEach {
            main.prefs.savePref(it, true)
        }
        val screen = screens.open(ActDriverProfile::class.java)
        // An unrated driver shows 0 votes and -- as the average, so ratingVotes == "0" marks the
        // statistics as applied.
        backend.waitUntil { text(screen, R.id.ratingVotes) == "0" }

        assertEquals("--", text(screen, R.id.ratingAverage))
        assertEquals("Average of your last 3 months", text(screen, R.id.ratingLabel))
        // The SOAT row is visible without its separator, while the avatar, service info, criminal
        // record and tag rows stay hidden.
        assertEquals(listOf(R.id.vehiclePanel, R.id.soatUpdate, R.id.taxIdSeparator, R.id.taxIdOption),
            listOf(R.id.vehiclePanel, R.id.changeAvatar, R.id.serviceInfo, R.id.soatUpdateSeparator, R.id.soatUpdate, R.id.penalRecordUpdate,
                R.id.tagUpdate, R.id.taxIdSeparator, R.id.taxIdOption).filter { screen.findViewById<View>(it).visibility == View.VISIBLE })
        screen.findViewById<View>(R.id.soatUpdate).performClick()
        assertEquals(screen.getString(R.string.changeSOATAlertKey), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogMessage).text.toString())

        val email = tap(screen, screen.findViewById(R.id.email))
        // The new answer must be in place before the result is delivered, because RESULT_OK from
        // the email screen makes the profile fetch the account again.
        backend.answer("GET", "/driver/account", """{"account": {"name_formatted": "Nikos P.", "email": "new@mail.co"}}""")
        shadowOf(screen).receiveResult(email, Activity.RESULT_OK, null)
        backend.waitUntil { text(screen, R.id.email) == "new@mail.co" }
    }

    @Test
    fun theSectionedProfileRefillsItsSectionsWhenTheChangedEmailIsReadAgain() {
        unratedDriverWithEmail("old@mail.co")
        val screen = screens.open(ActDriverProfileNew::class.java)
        val statistics = screen.findViewById<ViewGroup>(R.id.statisticsSection)
        backend.waitUntil { statistics.childCount == 1 }
        assertEquals("--", statistics.findViewById<TextView>(R.id.ratingAverage).text.toString())
        assertEquals("Average of your last 3 months", statistics.findViewById<TextView>(R.id.ratingLabel).text.toString())
        val profile = screen.findViewById<ViewGroup>(R.id.profileSection)
        // There are three profile rows: with the avatar flag off there is no avatar row, so row 0
        // is the email. The vehicle section is empty with no menu and no flags.
        assertEquals(3, profile.childCount)
        assertEquals(0, screen.findViewById<ViewGroup>(R.id.vehicleSection).childCount)

        val email = tap(screen, profile.getChildAt(0))
        backend.answer("GET", "/driver/account", """{"account": {"name_formatted": "Nikos P.", "email": "new@mail.co"}}""")
        shadowOf(screen).receiveResult(email, Activity.RESULT_OK, null)
        // The result also makes the statistics load a second time. The sections keep the same
        // child counts afterwards, so they are refilled and not appended to.
        backend.waitUntil { backend.requests("GET", "/driver/statistics").size == 2 && statistics.childCount == 1 }
        assertEquals(3, profile.childCount)
        assertEquals("new@mail.co", profile.getChildAt(0).findViewById<TextView>(R.id.itemValue).text.toString())
    }
}
