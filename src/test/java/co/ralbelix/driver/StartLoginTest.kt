package co.ralbelix.driver

import android.os.Looper
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowLocationServices.Client::class, ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location"])
class StartLoginTest {
    @get:Rule val backend = Backend()
    @get:Rule val flow = StartFlow()

    @Test
    fun probe() {
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.98, 23.72)
        backend.answer("POST", "/oauth/token", """{"access_token":"t1"}""")
        val activity = flow.launch().get()
        backend.waitUntil { backend.requests("POST", "/oauth/token").isNotEmpty() }
        println(backend.requests.map { it.method + " " + it.path + " " + it.query + " " + it.form })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println(shadowOf(activity).nextStartedActivity)
        println(activity.isFinishing)
    }
}
