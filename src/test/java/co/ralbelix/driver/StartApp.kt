/*
 * Runs the whole app start as one printed walkthrough that asserts only where it ends. It stores
 * the backend's URL and a login in preferences and seeds a location fix. It then launches the
 * start screen through StartFlow and polls it for up to 30 seconds, printing each new screen state
 * and each new request. The intent the start screen finally starts must open the main screen. That
 * screen is built, polled for twenty more rounds and summarised from its tab bar, its status views
 * and the map calls recorded by ShadowMaps.
 */
package co.ralbelix.driver

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.driver.StartFlow.Companion.dialog
import co.ralbelix.driver.StartFlow.Companion.dialogButtons
import co.ralbelix.driver.StartFlow.Companion.dialogTitle
import co.ralbelix.driver.StartFlow.Companion.visible
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.ActStart
import com.google.android.gms.maps.model.MarkerOptions
import co.ralbelix.stubs.backend.BackendStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn -B -q test -Dtest=StartApp`; its name keeps it out of the plain
 * test run): starts the app from its launcher intent, as a driver who logged in before, against the
 * backend stand-in answering with the sample data in stubs/sample-backend. It prints each request
 * the app sends and what the start screen shows, then opens the main screen it leads to and prints
 * what that shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class, ShadowLocationServices.Fused::class,
    ShadowLocationServices.Settings::class], instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location",
    "com.google.android.gms.maps"])
class StartApp {
    /**
     * Resets the shared shadows and buses before the test and destroys the start screen after it.
     */
    @get:Rule val flow = StartFlow()

    @Test
    fun start() {
        // Serves the sample data in stubs/sample-backend, a path resolved against the test run's
        // working directory.
        val backend = BackendStandIn(File("stubs/sample-backend")).start()
        val prefs = SharedPrefsRepository.getInstance()
        prefs.writeToPreferences(RestClient.BASE_URL_KEY, backend.url)
        prefs.writeToPreferences("USERNAME", "maria@example.com")
        prefs.writeToPreferences("PASSWORD", "sample-password")
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.9838, 23.7275)
        println("device: every permission granted, SIM network country gr, last location 37.9838,23.7275")
        println("backend: stand-in at ${backend.url} answering from stubs/sample-backend; stored login maria@example.com")

        // Launches with a SIM whose network country is gr, matching the printed device line.
        val activity = flow.launch("gr").get()
        var sent = 0
        var shown = ""
        val end = System.currentTimeMillis() + 30_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Prints the screen only when its description changed, so a steady state prints once.
            screen(activity).takeIf { it != shown }?.let { shown = it; println(it) }
            // Copies the request list before dropping the ones already printed. sent counts
            // printed requests across both screens, so none prints twice.
            backend.requests.toList().drop(sent).forEach {
                sent++
                println("app -> backend: ${it.method} ${it.path} ${it.query} ${it.form}")
            }
            // Each round idles the looper by 100 ms of simulated time and then sleeps 20 ms of
            // real time, so work on other threads, such as the backend's answers, can arrive.
            Thread.sleep(20)
        }
        // The intent the start screen started last, e.g. one for ActDefault once the driver is
        // logged in.
        val next = shadowOf(activity).nextStartedActivity
        println("start screen finished: ${activity.isFinishing}; it opens $next")
        // Fails the run with this message when the start ended anywhere else, such as on a dialog
        // or after the 30-second limit.
        check(StartFlow.isMainScreen(next)) { "the start did not reach the main screen" }

        // The main screen is built from the very intent the start screen started, so any extras in
        // it reach the main screen.
        val main = Robolectric.buildActivity(ActDefault::class.java, next).setup().get()
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            backend.requests.toList().drop(sent).forEach {
                sent++
                println("app -> backend: ${it.method} ${it.path} ${it.query} ${it.form}")
            }
            Thread.sleep(20)
        }
        // Reads each tab's label; every child of the tab bar must be a TextView or the cast
        // throws.
        val tabs = main.findViewById<ViewGroup>(R.id.tabBar).let { bar -> (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text } }
        // The driver's position is taken from the last addMarker call's MarkerOptions, or null
        // when no marker was added.
        println("main screen shows: tabs $tabs, \"${main.findViewById<TextView>(R.id.statusText).text}\" with " +
            "\"${main.findViewById<TextView>(R.id.statusButton).text}\", the map with the driver at " +
            ShadowMaps.calls("addMarker").lastOrNull()?.let { (it.args[0] as MarkerOptions).position })
        backend.stop()
    }

    /**
     * Describes the start screen as one comma-separated line: always logo, then loading while the
     * spinner turns, then the connection error with its retry text when it is visible, then the
     * showing dialog with its button labels. An example is "start screen shows: logo, loading".
     */
    private fun screen(activity: ActStart) = listOfNotNull("logo",
        "loading".takeIf { activity.findViewById<RotateLoading>(R.id.rotateLoading).isStarted },
        activity.findViewById<View>(R.id.error_connection).takeIf { visible(it) }?.let {
            activity.findViewById<TextView>(R.id.errorMessage).text.toString() + " - " +
                activity.findViewById<TextView>(R.id.retryMessage).text
        },
        dialog()?.let { "dialog \"${dialogTitle()}\" " + dialogButtons().map { (it as TextView).text } }
    ).joinToString(", ", "start screen shows: ")
}
