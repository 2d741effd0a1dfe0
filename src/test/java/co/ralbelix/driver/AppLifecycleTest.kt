/*
 * Checks the process-wide minimized flag read through isMinimized(). Pausing the last resumed
 * activity starts a 700 ms delay, and the app counts as minimized only if that delay runs out with
 * no activity resumed.
 */
package co.ralbelix.driver

import android.app.Activity
import android.os.Looper
import co.ralbelix.lifecycle.isMinimized
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The lifecycle owner counts activities for the whole process, so this test runs in a sandbox of
 * its own (its own instrumentation config), where no other test has left activities open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["co.ralbelix.lifecycle"])
class AppLifecycleTest {

    @Test
    fun theAppIsMinimized700msAfterItsLastActivityPausesUnlessAnotherComesToTheFront() {
        val app = RuntimeEnvironment.getApplication()
        val looper = shadowOf(Looper.getMainLooper())
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertFalse(app.isMinimized())

        // The second activity resumes right after the first pauses, so the 800 ms idle that
        // follows passes the delay without the app becoming minimized.
        first.pause()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        looper.idleFor(Duration.ofMillis(800))
        assertFalse(app.isMinimized())

        second.pause()
        // 600 ms falls short of the delay. The next 100 ms brings the paused main-looper clock to
        // 700 ms, and then the flag turns on.
        looper.idleFor(Duration.ofMillis(600))
        assertFalse(app.isMinimized())
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(app.isMinimized())
    }
}
