package co.ralbelix.driver

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.ralbelix.driver.data.repository.Account.AccountRepository
import co.ralbelix.driver.data.repository_cached.account.BonusesSettingsDataStatic
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase
import co.ralbelix.driver.presentation.components.activities.incentives.DetailsActivity
import co.ralbelix.driver.presentation.components.fragments.FragmentIncentives
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseAnalytics::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.firebase.analytics"])
class IncentivesTest {

    @get:Rule
    val backend = Backend()

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun tab() {
        backend.answer("GET", "/driver/account", """{"status":"ACTIVE","account":{},"bonuses_screen":{"bonuses_screen_enabled":true,"hide_weekly_calendar":false,"driver_bonuses_terms_and_conditions_url":"${"$"}{backend.url}/terms.html"}}""")
        backend.answer("GET", "/driver/incentives", Week.json)
        AccountUseCase(AccountRepository).getAccount()
        backend.waitUntil { BonusesSettingsDataStatic.hasSettings() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, FragmentIncentives()).commitNow()
        backend.waitUntil { activity.findViewById<RecyclerView>(R.id.incentivesDays).childCount > 0 }
        println(texts(activity.window.decorView))
        val card = activity.findViewById<RecyclerView>(R.id.incentivesDays).getChildAt(0).findViewById<ViewGroup>(R.id.timeline).getChildAt(1)
        card.findViewById<View>(R.id.incentiveContainer).performClick()
        val next = shadowOf(activity).nextStartedActivity
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        println(texts(details.window.decorView))
        println(ShadowFirebaseAnalytics.events.map { it.first })
    }
}

object Week {
    private fun incentive(id: Int, type: String, starts: String, ends: String, amount: String, active: Boolean, rides: Int, completed: Int, total: Int,
                          rates: String = "", zones: String = """[{"id":"z1","type":"zone","name":"Harbour"}]""") = """
        {"id":$id,"type":"$type","starts":"2026-12-15T$starts:00+0000","ends":"2026-12-15T$ends:00+0000","amount":1000,"amount_formatted":"$amount",
         $rates "total_rides":$total,"start_zones":$zones,"is_active":$active,"is_past_still_in_progress":false,
         "progress":{"successfully_completed":$completed,"earned_so_far_formatted":"€${completed * 5}","acceptance_rate":72,"cancellation_rate":3,"rides":$rides,"next_amount_to_be_won_formatted":"€20"}}"""

    val json = """{"meta":{"server_time":"2026-12-15T10:00:00+0000"},"data":[
        {"day":"2026-12-15","daily_total_bonus_amount":45,"daily_total_bonus_amount_formatted":"€45","incentives":[
          ${incentive(1, "streak", "08:00", "14:00", "€15", true, 2, 1, 5)},
          ${incentive(2, "block", "09:00", "13:30", "€20", true, 4, 0, 10, "\"acceptance_rate\":80,\"cancellation_rate\":5,")},
          ${incentive(3, "bonus_per_ride", "18:00", "21:00", "€2", false, 0, 0, 0, zones = """[{"id":"c1","type":"city","name":"Athens"}]""")},
          ${incentive(4, "surge_party", "18:00", "21:00", "€9", false, 0, 0, 0)}]},
        {"day":"2026-12-16","daily_total_bonus_amount":0,"daily_total_bonus_amount_formatted":"€0","incentives":[]},
        {"day":"2026-12-17","daily_total_bonus_amount":10,"daily_total_bonus_amount_formatted":"€10","incentives":[
          ${incentive(5, "streak", "07:00", "11:00", "€10", false, 0, 0, 4)}]}]}"""
}
