/*
 * Drives the Bonuses tab and its detail and map screens in Robolectric against a scripted backend.
 * Week builds the incentives reply that each test feeds to the backend. openBonuses stubs the
 * account and the week, opens the main screen and taps the tab. Helpers then reach into the
 * rendered pages, cards and calendar days, and texts() flattens a view into only its visible
 * strings. The recorded analytics events live in a shared list, so they are cleared before every
 * test and compared by name and order.
 */
package co.ralbelix.driver

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.ralbelix.common.presentation.components.activities.webviews.InternalWebViewActivity
import co.ralbelix.driver.MainScreen.Companion.dialogTitle
import co.ralbelix.driver.MainScreen.Companion.tab
import co.ralbelix.driver.MainScreen.Companion.tabs
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.incentives.DetailsActivity
import co.ralbelix.driver.presentation.components.activities.incentives.DetailsMapActivity
import com.google.android.gms.maps.model.PolygonOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import com.google.android.gms.maps.model.LatLng as MapsLatLng

/**
 * Robolectric applies shadows only to classes in instrumented packages, so each shadowed Play
 * Services, Maps, location and Firebase package is listed here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowFirebaseAnalytics::class, ShadowLocationServices.Client::class,
    ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.maps",
        "com.google.firebase.analytics"])
class IncentivesTest {
    private val backend = Backend()
    private val screen = MainScreen(backend)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(screen)

    private val events get() = ShadowFirebaseAnalytics.events.map { it.first }

    /**
     * Every activity built through open() is added here, so it can be paused, stopped and
     * destroyed after the test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun clearEvents() = ShadowFirebaseAnalytics.events.clear()

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    private fun <T : android.app.Activity> open(type: Class<T>, intent: android.content.Intent?) =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /**
     * Returns a JSON fragment that starts with a comma, so it can be appended to the account body.
     * When terms is null, the value is the bare JSON null. Otherwise it is quoted, so a blank " "
     * still reaches the app as a string.
     */
    private fun settings(enabled: Boolean = true, hideCalendar: Boolean = false, terms: String? = "${backend.url}/terms.html") =
        ""","bonuses_screen":{"bonuses_screen_enabled":$enabled,"hide_weekly_calendar":$hideCalendar,
            "driver_bonuses_terms_and_conditions_url":${terms?.let { "\"$it\"" }}}"""

    /**
     * Opens the main screen with the account's bonuses settings and taps its Bonuses tab.
     */
    private fun openBonuses(settings: String = settings(), week: String = Week.json(), status: Int = 200): ActDefault {
        backend.answer("GET", "/driver/account", screen.account(extra = settings))
        backend.answer("GET", "/driver/incentives", week, status)
        val activity = screen.open().get()
        tab(activity, "Bonuses").performClick()
        // On a failed load the list is hidden and stays empty, so the wait also ends once the list
        // is not shown.
        backend.waitUntil { backend.requests("GET", "/driver/incentives").isNotEmpty() && (pages(activity).childCount > 0 || !pages(activity).isShown) }
        return activity
    }

    private fun pages(activity: ActDefault) = activity.findViewById<RecyclerView>(R.id.incentivesDays)

    /**
     * The !! fails the test when no view holder is laid out for that position.
     */
    private fun page(activity: ActDefault, position: Int) =
        pages(activity).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Searches the timeline's children from index 1 on and returns the first one whose visible
     * texts include the amount.
     */
    private fun card(activity: ActDefault, amount: String) = page(activity, 0).findViewById<ViewGroup>(R.id.timeline).let { timeline ->
        (1 until timeline.childCount).map { timeline.getChildAt(it) }.first { texts(it).contains(amount) }
    }

    private fun calendarDays(activity: ActDefault) = activity.findViewById<ViewGroup>(R.id.incentivesCalendar).let { calendar ->
        (0 until calendar.childCount).map { calendar.getChildAt(it) as TextView }
    }

    /**
     * Clicking only records the started intent on the shadow. The details screen is then built
     * from that intent by hand.
     */
    private fun openDetails(activity: ActDefault, amount: String): DetailsActivity {
        card(activity, amount).findViewById<View>(R.id.incentiveContainer).performClick()
        return open(DetailsActivity::class.java, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theBonusesTabShowsTheWeekADayAPageWithItsTotalCardsCalendarAndInformation() {
        val activity = openBonuses()

        // Three days are sent but the middle one has no incentives, so there are two pages and
        // that day's calendar entry is disabled.
        assertEquals(2, pages(activity).adapter!!.itemCount)
        // The unknown-type bonus is left out. The streak shows "Ends in 4h" because it ends at
        // 14:00 and the server time is 10:00, and 1 completion gives "€5 earned so far", since
        // Week writes completed times 5.
        assertEquals(listOf("Bonuses of the day", "€45",
            "€15", "Streak", "Ends in 4h", "2/5 ", "rides", "Completed 1 time, €5 earned so far", "Your first ride must start in Harbour",
            "€20", "Block", "Ends in 3h 30min", "4/10 ", "rides", "Your rides must start in Harbour, Old Town",
            "€2", "Bonus per ride", "18:00 - 21:00", "Complete rides and earn a bonus each time", "Bonus is active in all of Athens"),
            texts(page(activity, 0)))
        // The first day shows only its number, while the later days add the month on the line
        // above.
        assertEquals(listOf("15", "Dec\n16", "Dec\n17"), calendarDays(activity).map { it.text.toString() })
        assertEquals(listOf(true, false, true), calendarDays(activity).map { it.isEnabled })
        assertTrue(calendarDays(activity)[0].isSelected)
        page(activity, 0).findViewById<View>(R.id.overallContainer).performClick()
        assertEquals("How bonuses work", dialogTitle())
        assertEquals(listOf("bonuses_view_timeline", "bonuses_banner_modal_shown"), events)

        // The third calendar day maps to page index 1 because the empty day has no page.
        calendarDays(activity)[2].performClick()
        backend.waitUntil { calendarDays(activity)[2].isSelected }
        assertEquals(listOf("Bonuses of the day", "€10", "€10", "Streak", "07:00 - 11:00", "Complete 4 rides in a row without going offline",
            "Your first ride must start in Harbour"), texts(page(activity, 1)))
    }

    @Test
    fun aFailedLoadShowsTheErrorAndDaysWithoutBonusesShowTheirEmptyPage() {
        // A 500 reply shows the error view and hides both the pages and the calendar.
        val failed = openBonuses(status = 500, week = """{"error":{"name":"x","message":"down"}}""")
        assertTrue(failed.findViewById<View>(R.id.incentivesError).isShown)
        assertFalse(pages(failed).isShown)
        assertFalse(failed.findViewById<View>(R.id.incentivesCalendar).isShown)

        // Today holds only the unknown-type bonus, which is dropped, so the day counts as empty
        // while later days still have bonuses.
        val noneToday = openBonuses(week = Week.json(today = Week.unknownType))
        assertEquals(listOf("No bonuses today", "Check the coming days for bonuses."), texts(page(noneToday, 0)))

        // The week has a single day and that day has no incentives, which gives the week-level
        // empty text.
        val noneThisWeek = openBonuses(week = """{"meta":{"server_time":"2026-12-15T10:00:00+0000"},"data":[{"day":"2026-12-15","daily_total_bonus_amount":0,"daily_total_bonus_amount_formatted":"€0","incentives":[]}]}""")
        assertEquals(listOf("No bonuses this week", "New bonuses show here as soon as they are scheduled."), texts(page(noneThisWeek, 0)))
    }

    @Test
    fun aCardOpensItsDetailsWithRatesTimesHowItWorksAndTerms() {
        val activity = openBonuses()
        val block = openDetails(activity, "€20")
        // An active bonus lists "Ends in" before its hours. The block ends at 13:30, which is 3h
        // 30min after the 10:00 server time.
        assertEquals(listOf("Ends in 3h 30min", "09:00 - 13:30", "€20", "Block"), texts(block.findViewById(R.id.headerContainer)))
        assertTrue(block.findViewById<View>(R.id.progressHeader).isShown)
        assertEquals(listOf("4/10 ", "rides"), texts(block.findViewById(R.id.progressContainer)))
        val acceptance = block.findViewById<View>(R.id.rv_acceptance_rate)
        // The block requires 80% acceptance and the driver has 72%, so the warning shows.
        // Cancellation at 3% is within the 5% maximum, so only that limit is shown.
        assertEquals(listOf("Acceptance rate", "72%", "Your acceptance rate is low. Keep it above 80% to earn the bonus."), texts(acceptance))
        assertEquals(listOf("Cancellation rate", "3%", "Maximum 5%"), texts(block.findViewById(R.id.rv_cancellation_rate)))
        assertEquals("Keep your acceptance rate at 80% or above", text(block, R.id.tv_description_check))
        assertEquals("Keep your cancellation rate at 5% or below", text(block, R.id.descriptionAvoid))
        assertEquals("Complete 10 rides", text(block, R.id.descriptionDrive))
        assertEquals("Harbour, Old Town", text(block, R.id.zone_label))

        block.findViewById<View>(R.id.how_it_works_header).performClick()
        backend.waitUntil { block.findViewById<View>(R.id.bonus_description).isShown }
        assertEquals("Complete the rides within the hours of the block.", text(block, R.id.how_it_works_incentive_description))
        // The chevron turns to 270 when the section opens and back to 90 when it closes.
        assertEquals(270f, block.findViewById<View>(R.id.how_it_works_chevron).rotation)
        block.findViewById<View>(R.id.how_it_works_header).performClick()
        backend.waitUntil { !block.findViewById<View>(R.id.bonus_description).isShown }
        assertEquals(90f, block.findViewById<View>(R.id.how_it_works_chevron).rotation)

        block.findViewById<View>(R.id.terms_button).performClick()
        val terms = shadowOf(block).nextStartedActivity
        assertEquals(InternalWebViewActivity::class.java.name, terms.component!!.className)
        // The test checks the terms URL against every extra value, so it does not depend on the
        // extra's key.
        assertTrue(terms.extras!!.keySet().any { terms.extras!!.get(it) == "${backend.url}/terms.html" })

        val upcoming = openDetails(activity, "€2")
        // An upcoming bonus puts its hours first and "Starts in 8h", which is 18:00 minus 10:00.
        // It hides the rates and the progress.
        assertEquals(listOf("18:00 - 21:00", "Starts in 8h", "€2", "Bonus per ride"), texts(upcoming.findViewById(R.id.headerContainer)))
        assertFalse(upcoming.findViewById<View>(R.id.rv_acceptance_rate).isShown)
        assertFalse(upcoming.findViewById<View>(R.id.progressContainer).isShown)
        // When the start zone is a city, this label ends before the name, and the name appears in
        // a view of its own.
        assertEquals("Bonus is active in all of", text(upcoming, R.id.descriptionZone))
        assertEquals(listOf("bonuses_view_timeline", "bonuses_details_shown", "bonuses_how_it_works_clicked", "bonuses_how_it_works_clicked",
            "bonuses_details_shown"), events)
        // Each details screen logs its bonus type and status as event parameters.
        assertEquals(listOf("block" to "active", "bonus_per_ride" to "upcoming"), ShadowFirebaseAnalytics.events.filter { it.first == "bonuses_details_shown" }
            .map { it.second.getString("bonuses_type") to it.second.getString("bonuses_status") })
    }

    @Test
    fun theZonesButtonOpensTheMapOfTheStartZones() {
        backend.answer("GET", "/driver/zones", """{"data":[{"id":"z1","name":"Harbour","polygon":[{"latitude":37.9,"longitude":23.6},
            {"latitude":37.95,"longitude":23.6},{"latitude":37.95,"longitude":23.7}]}]}""")
        val details = openDetails(openBonuses(), "€20")
        // The maps shadow is reset here, so only the map screen's addPolygon calls are counted.
        ShadowMaps.reset()
        details.findViewById<View>(R.id.zoneButton).performClick()
        val map = open(DetailsMapActivity::class.java, shadowOf(details).nextStartedActivity)
        backend.waitUntil { ShadowMaps.calls("addPolygon").isNotEmpty() }

        val query = backend.requests("GET", "/driver/zones").single().query
        // The ids come from the block's start zones, grouped by type: zone z1, district d1, and no
        // city, so that parameter is absent.
        assertEquals(listOf("z1", "d1", null), listOf(query["zones"], query["districts"], query["cities"]))
        assertEquals("Harbour, Old Town", map.findViewById<TextView>(R.id.toolbarTitleText).text.toString())
        val polygon = ShadowMaps.calls("addPolygon").single().args[0] as PolygonOptions
        assertEquals(listOf(MapsLatLng(37.9, 23.6), MapsLatLng(37.95, 23.6), MapsLatLng(37.95, 23.7)), polygon.points)
        assertEquals(listOf(0xFF1B2845.toInt(), 0x808D93A2.toInt()), listOf(polygon.strokeColor, polygon.fillColor))
        assertTrue(events.contains("bonuses_zone_viewed"))
    }

    @Test
    fun theSettingsHideTheTabTheCalendarAndTheTermsAndDebugSendsNoEvents() {
        backend.answer("GET", "/driver/account", screen.account(extra = settings(enabled = false)))
        assertEquals(listOf("Status"), tabs(screen.open().get()).map { it.text.toString() })

        // With the debug preference set, no analytics events are recorded at all.
        screen.prefs.savePref("debug", true)
        // Hiding the calendar leaves one page, and blank terms hide the terms button.
        val activity = openBonuses(settings(hideCalendar = true, terms = " "))
        assertFalse(activity.findViewById<View>(R.id.incentivesCalendar).isShown)
        assertEquals(1, pages(activity).adapter!!.itemCount)
        assertFalse(openDetails(activity, "€20").findViewById<View>(R.id.terms_button).isShown)
        assertEquals(emptyList<String>(), events)
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The method recurses depth-first. A hidden view and all its children add nothing, so the
     * assertions see only visible text, in child order.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

/**
 * A week of bonuses as the backend sends it: today an active streak and block, an upcoming bonus
 * per ride and one of a type the app doesn't know; tomorrow nothing; the day after an upcoming
 * streak.
 */
object Week {
    /**
     * Builds one incentive object. rates is inserted verbatim before total_rides, so it must end
     * with a comma. amount is always 1000 whatever the formatted text says, and the earned amount
     * is completed times 5.
     */
    private fun incentive(id: Int, type: String, starts: String, ends: String, amount: String, active: Boolean, rides: Int, completed: Int,
                          total: Int, rates: String = "", zones: String = """[{"id":"z1","type":"zone","name":"Harbour"}]""") = """
        {"id":$id,"type":"$type","starts":"2026-12-15T$starts:00+0000","ends":"2026-12-15T$ends:00+0000","amount":1000,
         "amount_formatted":"$amount",$rates"total_rides":$total,"start_zones":$zones,"is_active":$active,"is_past_still_in_progress":false,
         "progress":{"successfully_completed":$completed,"earned_so_far_formatted":"€${completed * 5}","acceptance_rate":72,
         "cancellation_rate":3,"rides":$rides,"next_amount_to_be_won_formatted":"€20"}}"""

    /**
     * A bonus of a type the app doesn't know, which it leaves out.
     */
    val unknownType = incentive(4, "surge_party", "18:00", "21:00", "€9", false, 0, 0, 0)

    private val today = listOf(incentive(1, "streak", "08:00", "14:00", "€15", true, 2, 1, 5),
        incentive(2, "block", "09:00", "13:30", "€20", true, 4, 0, 10, "\"acceptance_rate\":80,\"cancellation_rate\":5,",
            """[{"id":"z1","type":"zone","name":"Harbour"},{"id":"d1","type":"district","name":"Old Town"}]"""),
        incentive(3, "bonus_per_ride", "18:00", "21:00", "€2", false, 0, 0, 0, zones = """[{"id":"c1","type":"city","name":"Athens"}]"""),
        unknownType).joinToString(",")

    /**
     * Builds a three-day week. The today argument replaces only the first day's incentives, and
     * the other two days stay fixed.
     */
    fun json(today: String = this.today) = """{"meta":{"server_time":"2026-12-15T10:00:00+0000"},"data":[
        {"day":"2026-12-15","daily_total_bonus_amount":45,"daily_total_bonus_amount_formatted":"€45","incentives":[$today]},
        {"day":"2026-12-16","daily_total_bonus_amount":0,"daily_total_bonus_amount_formatted":"€0","incentives":[]},
        {"day":"2026-12-17","daily_total_bonus_amount":10,"daily_total_bonus_amount_formatted":"€10","incentives":[
          ${incentive(5, "streak", "07:00", "11:00", "€10", false, 0, 0, 4)}]}]}"""
}
