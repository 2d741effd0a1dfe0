/*
 * Checks that SandboxBridge gets the shared profile by binding to the sandbox app's service and
 * hands it to a listener. Robolectric's shadow application answers the bind with a
 * SandboxApi.Stub. That stub records which package asked and returns a fixed profile. The answer
 * only arrives after the main looper is idled, and the bridge then releases its binding. When the
 * bind action cannot be bound, the listener gets null.
 */
package co.ralbelix.driver

import android.content.ComponentName
import android.os.Looper
import co.ralbelix.sandbox.bridge.OnSharedProfileReceivedListener
import co.ralbelix.sandbox.bridge.SandboxApi
import co.ralbelix.sandbox.bridge.SandboxBridge
import co.ralbelix.sandbox.bridge.SharedProfile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SandboxBridgeTest {

    @Test
    fun theProfileComesFromTheSandboxAppsServiceAndIsNullWhenItCannotBeBound() {
        val app = RuntimeEnvironment.getApplication()
        val profile = SharedProfile(true, false, "Staging", "el", "gr", "key-1")
        // Collects the package names the service is asked for, to show that the bridge sends the
        // calling app's own package.
        val askedFor = mutableListOf<String?>()
        // The sandbox app's part: its service answers with the profile it keeps for the asking app.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("co.ralbelix.sandbox", "co.ralbelix.sandbox.ProfileService"),
            object : SandboxApi.Stub() {
                override fun getSharedProfile(packageName: String?): SharedProfile = profile.also { askedFor += packageName }
            })
        val received = mutableListOf<SharedProfile?>()
        val listener = object : OnSharedProfileReceivedListener {
            override fun onSharedProfileReceived(profile: SharedProfile?) {
                received += profile
            }
        }

        SandboxBridge.getSharedProfile(app, listener)
        // The binding and its answer run on the main looper, so nothing is received before this
        // idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(app.packageName), askedFor)
        assertEquals(listOf(profile), received)
        // Exactly one unbound connection shows that the bridge released its binding once the
        // answer came.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)

        // From here on the bind fails, and the listener gets null at once, without idling the
        // looper.
        shadowOf(app).declareActionUnbindable("co.ralbelix.sandbox.BIND")
        SandboxBridge.getSharedProfile(app, listener)
        assertEquals(listOf(profile, null), received)
    }
}
