/*
 * Drives the main screen's Earnings tab, FragmentDriverEarnings, which loads one earnings answer
 * and shows it on a DAILY and a WEEKLY child page. From those pages it opens a breakdown in a
 * BeatFragmentDialog, the past weeks list and the rides list. Each is checked for texts, colours,
 * spans and analytics events. Backend wraps MainScreen in the rule chain, so it is running before
 * the screen opens.
 */
package co.ralbelix.driver

import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import co.ralbelix.common.presentation.components.activities.webviews.InternalWebViewActivity
import co.ralbelix.common.presentation.components.custom.InApp.BeatFragmentDialog
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.earnings.PastWeeksEarningsActivity
import co.ralbelix.driver.presentation.components.activities.earnings.RidesBreakdownActivity
import co.ralbelix.driver.presentation.components.custom.BeatCircularProgressBar
import co.ralbelix.driver.presentation.components.fragments.FragmentDriverEarnings
import co.ralbelix.driver.presentation.components.fragments.FragmentEarningsBreakdown
import co.ralbelix.driver.presentation.presenters.DefaultPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Shadows apply only to instrumented classes, so Play services, maps, location and Firebase
 * Analytics are listed alongside their shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class, ShadowLocationServices.Fused::class,
    ShadowLocationServices.Settings::class, ShadowFirebaseAnalytics::class], instrumentedPackages = ["com.google.android.gms.common",
    "com.google.android.gms.location", "com.google.android.gms.maps", "com.google.firebase.analytics"])
class EarningsTabTest {
    private val backend = Backend()
    private val screen = MainScreen(backend)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(screen)

    /**
     * Today has surge and incentives but no tolls or referrals. Acceptance has positive true and
     * cancellation has positive false. The one past week has referrals, and rides lists two weeks,
     * the second of which is fetched in the last test.
     */
    private val earnings = """{
      "today":{"breakdown":{"timePeriod":"Today","toPreviousGrowth":"POSITIVE","growth":"+12%","ridesAmount":"€50","commissionAmount":"-€5",
          "surgeAmount":"€4","incentivesAmount":"€10","totalAmount":"€59"},
        "acceptance":{"fraction":85,"value":17,"total":20,"positive":true},
        "cancellation":{"fraction":15,"value":3,"total":20,"positive":false}},
      "thisWeek":{"breakdown":{"timePeriod":"3-9 June","toPreviousGrowth":"NEGATIVE","growth":"-3%","ridesAmount":"€300","commissionAmount":"-€30",
          "totalAmount":"€270"},
        "acceptance":{"fraction":70,"value":70,"total":100,"positive":false},
        "cancellation":{"fraction":2,"value":2,"total":100,"positive":true},
        "pastWeeks":[{"breakdown":{"isPast":true,"timePeriod":"27 May-2 June","toPreviousGrowth":"POSITIVE","growth":"+5%","ridesAmount":"€280",
          "commissionAmount":"-€28","referralsAmount":"€20","totalAmount":"€272"}}],
        "rides":[{"week":"2024-06-03","timeSpan":"3-9 June"},{"week":"2024-05-27","timeSpan":"27 May-2 June"}]}}"""

    /**
     * Set by openTab(). It hosts the breakdown dialog and is where started intents are read from.
     */
    private lateinit var activity: ActDefault

    @Before
    fun reset() {
        ShadowFirebaseAnalytics.events.clear()
        // Stored before any test opens the screen.
        screen.prefs.savePref("stats_enabled", true)
    }

    /**
     * Opens the main screen on its Earnings tab.
     */
    private fun openTab(): FragmentDriverEarnings {
        activity = screen.open(DefaultPresenter.Input.createForEarnings()).get()
        // The cast fails if the earnings container holds no FragmentDriverEarnings.
        return activity.supportFragmentManager.findFragmentById(R.id.earningsContainer) as FragmentDriverEarnings
    }

    private fun FragmentDriverEarnings.page(tag: String) = childFragmentManager.findFragmentByTag(tag)!!
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * isShown is true only if the view and every ancestor are visible, so views on a hidden page
     * report false.
     */
    private fun Fragment.shown(id: Int) = requireView().findViewById<View>(id).isShown
    /**
     * Drops everything logged before see_earnings, so events from opening the main screen are not
     * counted.
     */
    private fun events() = ShadowFirebaseAnalytics.events.map { it.first }.dropWhile { it != "see_earnings" }
    /**
     * With the default of 0 it runs only tasks already due, without moving the clock.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun breakdown(host: AppCompatActivity): Fragment {
        // The dialog's fragment transaction is committed on the main looper, so the looper is
        // idled first.
        idle()
        val dialog = host.supportFragmentManager.findFragmentByTag(BeatFragmentDialog::class.java.canonicalName) as BeatFragmentDialog<*>
        return dialog.childFragmentManager.findFragmentByTag(FragmentEarningsBreakdown::class.java.canonicalName)!!
    }

    @Test
    fun theTabLoadsTodayAndThisWeekRetriesAfterAnErrorAndSendsItsEvents() {
        backend.answer("GET", "/driver/earnings", """{"error":{"name":"down","message":"down"}}""", 500)
        val tab = openTab()
        // A 500 answer shows the error layout and hides the content.
        backend.waitUntil { tab.shown(R.id.earnings_errorLayout) }
        assertTrue(!tab.shown(R.id.earnings_contentLayout))

        backend.answer("GET", "/driver/earnings", earnings)
        tab.requireView().findViewById<View>(R.id.earnings_retryButton).performClick()
        backend.waitUntil { tab.shown(R.id.earnings_contentLayout) }
        idle()
        assertTrue(!tab.shown(R.id.earnings_errorLayout) && !tab.shown(R.id.earnings_loading))
        assertEquals("€59", tab.page("DAILY").text(R.id.earnings_totalText))
        // DAILY is shown first, and each tab button hides one page and shows the other.
        assertTrue(tab.page("DAILY").isVisible && tab.page("WEEKLY").isHidden)

        tab.requireView().findViewById<View>(R.id.earnings_thisWeekTab).performClick()
        assertTrue(tab.page("WEEKLY").isVisible && tab.page("DAILY").isHidden)
        assertEquals("€270", tab.page("WEEKLY").text(R.id.earnings_totalText))
        tab.requireView().findViewById<View>(R.id.earnings_todayTab).performClick()
        // Exactly these three events in order: the tab's view, then one for each tab switch.
        assertEquals(listOf("see_earnings", "status_rngs_tap_to_weekly_chart", "status_rngs_tap_to_daily_chart"), events())
    }

    @Test
    fun todaysPageOpensItsBreakdownAndShowsItsRatesColouredBySign() {
        backend.answer("GET", "/driver/earnings", earnings)
        val tab = openTab()
        backend.waitUntil { tab.shown(R.id.earnings_contentLayout) }
        // Advances the clock 2 s so that delayed work posted while the page filled has run before
        // anything is read.
        idle(2000)
        val page = tab.page("DAILY")

        // The first child of the earnings container opens today's breakdown in a
        // BeatFragmentDialog.
        page.requireView().findViewById<View>(R.id.earningsDetails_earningsContainer).let { (it as ViewGroup).getChildAt(0) }.performClick()
        val breakdown = breakdown(activity)
        assertEquals(activity.getString(R.string.earningsTodayKey), breakdown.text(R.id.earningsBreakdown_titleText))
        val subtitle = breakdown.requireView().findViewById<TextView>(R.id.earningsBreakdown_subtitleText).text as Spanned
        // POSITIVE with growth +12% reads as Up 12% from yesterday, and only the 12% is coloured
        // mint100.
        assertEquals("Up 12% from yesterday", subtitle.toString())
        val colour = subtitle.getSpans(0, subtitle.length, ForegroundColorSpan::class.java).single()
        assertEquals(ContextCompat.getColor(activity, R.color.mint100), colour.foregroundColor)
        assertEquals("12%", subtitle.substring(subtitle.getSpanStart(colour), subtitle.getSpanEnd(colour)))
        assertEquals(listOf("€50", "-€5", "€4", "€10", "€59"), listOf(R.id.earningsBreakdown_ridesText, R.id.earningsBreakdown_commissionText,
            R.id.earningsBreakdown_surgeText, R.id.earningsBreakdown_incentivesText, R.id.earningsBreakdown_totalText).map { breakdown.text(it) })
        // The rows for amounts missing from the answer, tolls and referrals, are hidden, while the
        // bonus separator is shown.
        assertTrue(!breakdown.shown(R.id.earningsBreakdown_tollsLabelText) && !breakdown.shown(R.id.earningsBreakdown_referralsLabelText))
        assertTrue(breakdown.shown(R.id.earningsBreakdown_bonusSeparatorView))
        assertEquals("status_rngs_tap_day_info_modal", events().last())

        // The two rate fragments are the page's children that have a rate progress view. Sorting
        // by simple class name puts acceptance before cancellation.
        val rates = page.childFragmentManager.fragments.filter { it.view?.findViewById<View>(R.id.acceptanceDetails_rateProgress) != null }
        val (acceptance, cancellation) = rates.sortedBy { it.javaClass.simpleName }
        // The message string takes the fraction text as its argument, and its Positive or Negative
        // variant follows the positive flag.
        assertEquals(listOf("85%", "17/20", activity.getString(R.string.statsRatesAcceptanceTodayExplanationPositiveKey, "85%")),
            listOf(R.id.acceptanceDetails_fractionText, R.id.acceptanceDetails_ridesValueText, R.id.acceptanceDetails_messageText).map { acceptance.text(it) })
        assertEquals(listOf("15%", "3/20", activity.getString(R.string.statsRatesCancellationTodayExplanationNegativeKey, "15%")),
            listOf(R.id.acceptanceDetails_fractionText, R.id.acceptanceDetails_ridesValueText, R.id.acceptanceDetails_messageText).map { cancellation.text(it) })
        // The fraction colour also follows positive: mint100 for acceptance, which is true, and
        // orange100 for cancellation, which is false.
        assertEquals(ContextCompat.getColor(activity, R.color.mint100), acceptance.requireView().findViewById<TextView>(R.id.acceptanceDetails_fractionText).currentTextColor)
        assertEquals(ContextCompat.getColor(activity, R.color.orange100), cancellation.requireView().findViewById<TextView>(R.id.acceptanceDetails_fractionText).currentTextColor)
        // Progress equals the fraction, 85.
        assertEquals(85, acceptance.requireView().findViewById<BeatCircularProgressBar>(R.id.acceptanceDetails_rateProgress).progress)
        val ridesText = cancellation.requireView().findViewById<TextView>(R.id.acceptanceDetails_ridesValueText).text as Spanned
        val bold = ridesText.getSpans(0, ridesText.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        // Only the value 3 of 3/20 is bold.
        assertEquals("3", ridesText.substring(ridesText.getSpanStart(bold), ridesText.getSpanEnd(bold)))
    }

    @Test
    fun thisWeeksPageOpensThePastWeeksAndTheRides() {
        backend.answer("GET", "/driver/earnings", earnings)
        val tab = openTab()
        backend.waitUntil { tab.shown(R.id.earnings_contentLayout) }
        tab.requireView().findViewById<View>(R.id.earnings_thisWeekTab).performClick()
        idle()
        val page = tab.page("WEEKLY")
        // The DAILY page's past-weeks button is not shown.
        assertTrue(!tab.page("DAILY").requireView().findViewById<View>(R.id.earningsDetails_pastWeeksButton).isShown)

        page.requireView().findViewById<View>(R.id.earningsDetails_pastWeeksButton).performClick()
        val pastWeeks = Robolectric.buildActivity(PastWeeksEarningsActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        val row = pastWeeks.findViewById<ViewGroup>(R.id.list_itemsLayout).getChildAt(0) as TextView
        // A past week row reads its time period, two spaces, then its total.
        assertEquals("27 May-2 June  €272", row.text.toString())
        row.performClick()
        val breakdown = breakdown(pastWeeks)
        assertEquals("Week 27 May-2 June", breakdown.text(R.id.earningsBreakdown_titleText))
        // A past week's breakdown has no growth subtitle and shows the referrals row, whose amount
        // is present in that week's answer.
        assertTrue(!breakdown.shown(R.id.earningsBreakdown_subtitleText) && breakdown.shown(R.id.earningsBreakdown_referralsText))
        assertEquals(listOf("status_rngs_tap_past_weeks_rngs", "status_rngs_tap_week_info_modal"), events().takeLast(2))

        page.requireView().findViewById<View>(R.id.earningsDetails_ridesButton).performClick()
        val rides = Robolectric.buildActivity(RidesBreakdownActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        val weeks = rides.findViewById<ViewGroup>(R.id.list_itemsLayout)
        // The rides list is built from the rides array in the earnings answer. The /driver/rides
        // answer is given only afterwards and is requested only when a week is tapped.
        assertEquals("27 May-2 June", weeks.getChildAt(1).findViewById<TextView>(R.id.week_titleText).text.toString())
        backend.answer("GET", "/driver/rides", """{"days":[{"date":"Tue 28","rides":[{"description":"Airport","amount":"€30","url":"http://127.0.0.1/r/9"}]}]}""")
        weeks.getChildAt(1).findViewById<View>(R.id.week_titleText).performClick()
        val days = weeks.getChildAt(1).findViewById<ViewGroup>(R.id.week_daysLayout)
        // Two children: the day row and its one ride.
        backend.waitUntil { days.childCount == 2 }
        // The request's week parameter is the week value of the second rides entry.
        assertEquals("2024-05-27", backend.requests("GET", "/driver/rides").single().query["week"])
        assertEquals("Airport  €30", (days.getChildAt(1) as TextView).text.toString())
        days.getChildAt(1).performClick()
        val ride = shadowOf(rides).nextStartedActivityForResult.intent
        assertEquals(InternalWebViewActivity::class.java.name, ride.component?.className)
        assertEquals("http://127.0.0.1/r/9", ride.getStringExtra(InternalWebViewActivity.EXTRA_URL))
        assertEquals("t0k3n", ride.getStringExtra(InternalWebViewActivity.EXTRA_TOKEN))
        assertEquals(listOf("see_my_rides", "click_ride_details_from_rides"), events().takeLast(2))
    }
}
