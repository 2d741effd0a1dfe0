/*
 * Tests voice calls through the Sinch SDK against SinchCloud. A login starts the driver's client,
 * and an incoming call rings and opens ActVoiceCall. The screen answers, declines, toggles audio
 * and times the call, then logs a Firebase event and closes two seconds after the end. Each test
 * resets SinchCloud and the recorded analytics events, sets the ring volume, and registers the
 * default ringtone so the ring player can start. Each created player is recorded so ringing can be
 * read. Main-looper work only runs in idle, so every action is followed by idle, and call time
 * passes by idling whole seconds.
 */
package co.ralbelix.driver

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import co.ralbelix.common.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.data.repository.OAuth.OAuthRepository
import co.ralbelix.driver.domain.interactors.Account.AuthorizationLoginUseCase
import co.ralbelix.driver.domain.models.DriverVoiceCallState
import co.ralbelix.driver.presentation.components.DriverApplication
import co.ralbelix.driver.presentation.components.activities.ActStart
import co.ralbelix.driver.presentation.components.activities.ActVoiceCall
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.stubs.sinch.SinchCloud
import com.sinch.android.rtc.calling.CallEndCause
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseAnalytics::class], instrumentedPackages = [
    "com.google.android.gms.common", "com.google.firebase.analytics",
    // so the roundup's clock is the looper's
    "co.ralbelix.common.presentation.components.services"])
class VoiceCallTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication() as DriverApplication
    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val vibrating get() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating
    /**
     * Ringing means some media player the app created is playing.
     */
    private val ringing get() = players.any { it.state == ShadowMediaPlayer.State.STARTED }
    /**
     * Filled by the create listener set in setUp.
     */
    private val players = ArrayList<ShadowMediaPlayer>()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    /**
     * Every call screen built here, so tearDown can destroy the ones still alive.
     */
    private val screens = ArrayList<ActivityController<ActVoiceCall>>()

    @Before
    fun setUp() {
        SinchCloud.reset()
        SinchCloud.addApplication("app-key", "app-secret", "sandbox.sinch.test")
        ShadowFirebaseAnalytics.events.clear()
        // the device's ringtone, at a volume that lets it ring
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        // Gives the default ringtone a 30 s length so a player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
            ShadowMediaPlayer.MediaInfo(30_000, 0))
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
    }

    @After
    fun tearDown() {
        // Ends the lifecycle of every screen a test left alive; screens that are already destroyed
        // are skipped.
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /**
     * With zero seconds only work that is due now runs; a larger value moves the looper clock, and
     * the call timer with it.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * As after a login: the driver's Sinch id from the account, the Sinch application from the settings.
     */
    private fun startDriverClient() {
        // The keys the app reads to build the client: the driver's uid and the application's key,
        // secret and environment.
        val prefs = SharedPrefsRepository()
        mapOf("SINCHUID" to DRIVER, "sinch_key" to "app-key", "sinch_secret" to "app-secret", "sinch_environment" to "sandbox.sinch.test")
            .forEach { (k, v) -> prefs.writeToPreferences(k, v) }
        app.startSinchIntegration()
        // Lets the client's startup run on the main looper.
        idle()
    }

    private fun openNextScreen(): ActVoiceCall {
        // The call screen is started from the application, so its intent comes from the app's
        // shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ActVoiceCall::class.java.name, intent.component?.className)
        // setup runs create, start and resume.
        return Robolectric.buildActivity(ActVoiceCall::class.java, intent).also { screens.add(it) }.setup().get()
    }

    private fun ActVoiceCall.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ActVoiceCall.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun ActVoiceCall.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Turns the last event's Bundle into a map so it can be compared with mapOf.
     */
    private fun lastEvent() = ShadowFirebaseAnalytics.events.last().let { (name, params) -> name to params.keySet().associateWith { params.get(it) } }

    @Test
    fun aPasswordLoginStartsTheDriversSinchClient() {
        // voip_settings must match the application added in setUp, or the client cannot start.
        backend.answer("POST", "/oauth/token", """{"access_token":"token-1","settings":{"addresses":{},
            "views":{"upload_avatar":{"gallery_enabled":false}},
            "voip_settings":{"key":"app-key","secret":"app-secret","environment":"sandbox.sinch.test"}}}""")
        backend.answer("GET", "/driver/account", """{"status":"ACTIVE","account":{"sinch_uid":"$DRIVER"}}""")
        backend.answer("GET", "/driver/statistics", """{"rides_total":3}""")
        val start = Robolectric.buildActivity(ActStart::class.java, ActStart.getCallingIntent(app)).setup().get()

        // The login goes straight through the use case; the already running start screen reacts by
        // opening the main screen.
        AuthorizationLoginUseCase(OAuthRepository).loginUserWithLoggedInToken("settings",
            mapOf("grant_type" to "password", "username" to "driver", "password" to "secret"))
        backend.waitUntil { StartFlow.isMainScreen(shadowOf(start).nextStartedActivity) }

        val client = SinchCloud.clients.getValue(DRIVER)
        assertTrue(client.isStarted() && client.listening && client.supportsCalling && client.respectsNativeCalls)
        assertEquals("app-key", client.key)
        assertEquals("sandbox.sinch.test", client.host)
        // the client now takes the driver's calls
        assertEquals(SinchCloud.State.PROGRESSING, SinchCloud.call("passenger-3", DRIVER).state)
    }

    @Test
    fun anIncomingCallRingsIsAnsweredTimedAndEndsWithItsRoundup() {
        startDriverClient()
        // The passenger calls the driver's uid; the started client takes the call and starts the
        // call screen.
        val call = SinchCloud.call("passenger-3", DRIVER)
        idle()
        val screen = openNextScreen()
        // The call has only a uid and no name, so the callee shows as the passenger label.
        assertEquals(screen.getString(R.string.beatPassengerKey), screen.text(R.id.voiceCallCalleeName))
        assertTrue(screen.shown(R.id.voiceCallAnswer) && screen.shown(R.id.voiceCallDecline) && !screen.shown(R.id.voiceCallHangUp))
        assertTrue(vibrating && ringing)

        screen.click(R.id.voiceCallAnswer)
        assertEquals(SinchCloud.State.ESTABLISHED, call.state)
        assertTrue(!screen.shown(R.id.voiceCallAnswer) && screen.shown(R.id.voiceCallHangUp))
        assertFalse(vibrating || ringing)
        assertEquals("00:00", screen.text(R.id.voiceCallDuration))

        // Five seconds of looper time become the callDuration of 5 in the logged event.
        idle(5)
        call.hangUp()
        idle()
        assertEquals(screen.getString(R.string.voiceCallEndedKey), screen.text(R.id.voiceCallIndicator))
        assertFalse(screen.shown(R.id.voiceCallHangUp))
        assertEquals("VoIP_call_hung_up" to mapOf("callDuration" to 5), lastEvent())
        // The screen stays open for two seconds after the end: not finishing at one second,
        // finishing at two.
        idle(1)
        assertFalse(screen.isFinishing)
        idle(1)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aDeclinedCallShowsNoAnswerAndIsLoggedAsDenied() {
        startDriverClient()
        val call = SinchCloud.call("passenger-3", DRIVER)
        idle()
        val screen = openNextScreen()
        screen.click(R.id.voiceCallDecline)
        // Declining ends the call with DENIED and logs VoIP_call_denied with no parameters.
        assertEquals(CallEndCause.DENIED, call.endCause)
        assertEquals(screen.getString(R.string.voiceCallNoAnswerKey), screen.text(R.id.voiceCallIndicator))
        assertEquals("VoIP_call_denied" to emptyMap<String, Any>(), lastEvent())
    }

    @Test
    fun speakerAndMicrophoneToggleAndWhilePausedTheNotificationActsForTheScreen() {
        startDriverClient()
        val call = SinchCloud.call("passenger-3", DRIVER)
        idle()
        val screen = openNextScreen()
        screen.click(R.id.voiceCallAnswer)
        screen.click(R.id.voiceCallSpeaker)
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(screen.getString(R.string.voiceCallSpeakerOnKey), screen.text(R.id.voiceCallActionsIndicator))
        screen.click(R.id.voiceCallSpeaker)
        assertFalse(audio.isSpeakerphoneOn || screen.shown(R.id.voiceCallActionsIndicator))
        screen.click(R.id.voiceCallMicrophone)
        assertTrue(audio.isMicrophoneMute)
        assertEquals(screen.getString(R.string.voiceCallMicrophoneOffKey), screen.text(R.id.voiceCallActionsIndicator))

        val controller = screens.last()
        // While paused the screen posts one notification whose actions are hang-up, speaker and
        // microphone, in that order.
        controller.pause()
        val actions = notifications.single().actions
        assertEquals(listOf(R.string.voiceCallHangUpKey, R.string.voiceCallSpeakerKey, R.string.voiceCallMicrophoneKey).map { screen.getString(it) },
            actions.map { it.title.toString() })
        // Delivering an action's saved intent as a new intent acts like tapping it; the microphone
        // action unmutes.
        controller.newIntent(shadowOf(actions[2].actionIntent).savedIntent)
        assertFalse(audio.isMicrophoneMute)
        // The hang-up action ends the call once the looper runs.
        controller.newIntent(shadowOf(actions[0].actionIntent).savedIntent)
        idle()
        assertEquals(CallEndCause.HUNG_UP, call.endCause)
        controller.resume()
        // Resuming removes the notification.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun anOutgoingCallIsPlacedFollowedAndHungUpByTheDriver() {
        startDriverClient()
        // An outgoing call is started through Navigator with the callee's name and uid.
        Navigator.getInstance().navigateToVoiceCall(app, DriverVoiceCallState.outgoing(DriverVoiceCallState.Callee("Maria", null, "passenger-9")))
        val screen = openNextScreen()
        idle()
        val call = SinchCloud.calls.single()
        assertEquals(DRIVER to "passenger-9", call.caller to call.callee)
        assertEquals("Maria", screen.text(R.id.voiceCallCalleeName))
        assertTrue(screen.shown(R.id.voiceCallHangUp) && !screen.shown(R.id.voiceCallAnswer))

        // While the other side rings, the screen plays the ringback tone.
        call.ring()
        idle()
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().last().type())
        call.answer()
        // Answered, then three seconds pass, which gives callDuration 3.
        idle(3)
        screen.click(R.id.voiceCallHangUp)
        assertEquals(CallEndCause.HUNG_UP, call.endCause)
        assertEquals(screen.getString(R.string.voiceCallEndedKey), screen.text(R.id.voiceCallIndicator))
        assertEquals("VoIP_call_hung_up" to mapOf("callDuration" to 3), lastEvent())
        // Two more seconds and the screen finishes, as with incoming calls.
        idle(2)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anUnansweredOutgoingCallShowsNoAnswerAndIsLoggedAsFailed() {
        startDriverClient()
        Navigator.getInstance().navigateToVoiceCall(app, DriverVoiceCallState.outgoing(DriverVoiceCallState.Callee(null, null, "passenger-9")))
        val screen = openNextScreen()
        idle()
        // A timeout ends the call unanswered, and the screen logs VoIP_call_error.
        SinchCloud.calls.single().timeOut()
        idle()
        assertEquals(screen.getString(R.string.voiceCallNoAnswerKey), screen.text(R.id.voiceCallIndicator))
        assertEquals("VoIP_call_error" to emptyMap<String, Any>(), lastEvent())
    }

    /**
     * Places an outgoing call to passenger-9 and has it answered, leaving the screen open on an
     * established call.
     */
    private fun answeredOutgoingCall(): SinchCloud.Session {
        startDriverClient()
        Navigator.getInstance().navigateToVoiceCall(app, DriverVoiceCallState.outgoing(DriverVoiceCallState.Callee("Maria", null, "passenger-9")))
        openNextScreen()
        idle()
        return SinchCloud.calls.single().also {
            it.answer()
            idle()
        }
    }

    @Test
    fun aRecreatedScreenKeepsTheCallWithoutCallingAgain() {
        val call = answeredOutgoingCall()
        // recreate rebuilds the activity; a call count of one shows no new call was placed.
        val screen = screens.last().recreate().get()
        idle()
        assertEquals(1, SinchCloud.calls.size)
        assertEquals(SinchCloud.State.ESTABLISHED, call.state)
        assertEquals("Maria", screen.text(R.id.voiceCallCalleeName))
        // While the call is live the indicator stays hidden.
        assertTrue(screen.shown(R.id.voiceCallHangUp) && !screen.shown(R.id.voiceCallIndicator))
    }

    @Test
    fun aCallPastTwoMinutesIsHungUpAtTheNextTick() {
        val call = answeredOutgoingCall()
        val saved = Bundle()
        // State is saved before the destroy so a new screen can be built from it.
        screens.last().saveInstanceState(saved).pause().stop().destroy()
        // the presenter times the call by the wall clock: 121 s have passed since the answer
        (saved.getSerializable(ActVoiceCall.KEY_STATE) as DriverVoiceCallState).apply { answerTimeMillis = answerTimeMillis!! - 121_000 }
        // A screen built from the edited state picks up the same call; its next tick sees more
        // than two minutes and hangs up.
        val screen = Robolectric.buildActivity(ActVoiceCall::class.java).also { screens.add(it) }.setup(saved).get()
        idle()
        // 02: shows that the duration includes the 121 s moved back.
        assertTrue(screen.text(R.id.voiceCallDuration).startsWith("02:"))
        assertEquals(CallEndCause.HUNG_UP, call.endCause)
        assertEquals(screen.getString(R.string.voiceCallEndedKey), screen.text(R.id.voiceCallIndicator))
    }

    @Test
    fun anInvalidStateSendsTheDriverToTheStartScreen() {
        // An incoming state with an empty uid is invalid, so the screen starts ActStart and
        // finishes.
        Navigator.getInstance().navigateToVoiceCall(app, DriverVoiceCallState.incoming(""))
        val screen = openNextScreen()
        assertEquals(ActStart::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    companion object {
        /**
         * The driver's Sinch uid, stored as SINCHUID and served in the account answer.
         */
        private const val DRIVER = "driver-7"
    }
}
