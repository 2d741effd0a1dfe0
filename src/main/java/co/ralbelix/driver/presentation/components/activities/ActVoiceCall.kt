/*
 * Renders a voice call for its presenter and owns everything the call does on the device:
 * ringtone, vibration, call tones, speaker, microphone, Bluetooth audio, an ongoing notification
 * and a one-second timer. The presenter makes every decision. It receives the call state in
 * onCreate, follows resume, pause and save, and calls back through the screen methods here.
 * Buttons on the screen and actions in the notification lead to the same presenter calls. The
 * notification reopens this activity as single top, with an action number that arrives in
 * onNewIntent. On destroy, the presenter hears whether the activity is finishing before the audio
 * resources are stopped and released.
 */
package co.ralbelix.driver.presentation.components.activities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.ImageView

import androidx.core.app.NotificationCompat

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.RepeatableTask
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.DriverVoiceCallState
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.presenters.VoiceCallPresenter
import co.ralbelix.driver.presentation.screens.VoiceCallScreen

import java.io.IOException
import java.net.URL

/**
 * The voice-call screen. Its state comes from the intent, or after a recreate from the saved
 * state; the notification's actions come back to it as new intents.
 */
class ActVoiceCall : TBActivity(), VoiceCallScreen {

    private val calleeName: TaxibeatTextView by bind(R.id.voiceCallCalleeName)
    private val avatar: ImageView by bind(R.id.voiceCallAvatar)
    private val duration: TaxibeatTextView by bind(R.id.voiceCallDuration)
    private val indicator: TaxibeatTextView by bind(R.id.voiceCallIndicator)
    private val actionsIndicator: TaxibeatTextView by bind(R.id.voiceCallActionsIndicator)
    private val answerButton: View by bind(R.id.voiceCallAnswer)
    private val declineButton: View by bind(R.id.voiceCallDecline)
    private val hangUpButton: View by bind(R.id.voiceCallHangUp)
    private val speakerButton: View by bind(R.id.voiceCallSpeaker)
    private val microphoneButton: View by bind(R.id.voiceCallMicrophone)

    private val presenter: VoiceCallPresenter by lazy { VoiceCallPresenter(this) }
    private val audioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val vibrator by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
    private val notificationManager by lazy { getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    private val ringtone by lazy { RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)) }
    /**
     * The call tones play on the voice-call stream at volume 80 out of ToneGenerator's maximum of
     * 100.
     */
    private val tones by lazy { ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80) }
    /**
     * Ticks every 1000 ms once started, and each tick goes to presenter.onTimerTik.
     */
    private val timer = RepeatableTask(1000)

    companion object {
        // The same key is used for the launch extra and the saved state, so onCreate can read
        // either source with it.
        const val KEY_STATE = "key_voice_call_state"
        // The action numbers used in showNotification are: 0 for a tap on the notification, 1
        // answer, 2 decline or hang up, 3 speaker, 4 microphone.
        private const val EXTRA_ACTION = "voice_call_action"
        private const val CHANNEL = "voice_call"
        // A fixed id, so each showNotification replaces the previous notification and
        // hideNotification removes it.
        private const val NOTIFICATION_ID = 11

        @JvmStatic
        fun getCallingIntent(context: Context, state: DriverVoiceCallState): Intent =
            Intent(context, ActVoiceCall::class.java).putExtra(KEY_STATE, state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actvoicecall)
        answerButton.setOnClickListener { presenter.answer() }
        declineButton.setOnClickListener { presenter.hangUpButtonPressed() }
        hangUpButton.setOnClickListener { presenter.hangUpButtonPressed() }
        speakerButton.setOnClickListener { presenter.speakerButtonPressed() }
        microphoneButton.setOnClickListener { presenter.microphoneButtonPressed() }
        // The listener is set before initialize, so a timer started while the presenter
        // initializes already reports its ticks.
        timer.setListener(object : RepeatableTask.TaskListenerAdapter() {
            override fun onTaskUpdate() = presenter.onTimerTik()
        })
        // A launch without a state gets an empty one, which the presenter turns away.
        val state = (savedInstanceState ?: intent.extras)?.getSerializable(KEY_STATE) as DriverVoiceCallState?
        presenter.initialize(state ?: DriverVoiceCallState())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without the action extra yields 0, which the presenter receives the same way
        // as a tap on the notification body.
        presenter.onDeepLinkActionClicked(intent.getIntExtra(EXTRA_ACTION, 0))
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.saveInstance(outState)
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is only being recreated, for example after a
        // configuration change. Only a real close reports finishing, and a recreate relies on the
        // saved state instead.
        if (isFinishing) {
            presenter.onScreenFinishing()
        }
        presenter.destroy()
        // Ringtone, vibration and tones are stopped after the presenter is destroyed and before
        // super, whatever state the call is in.
        stopRingtone()
        stopVibration()
        tones.release()
        super.onDestroy()
    }

    override fun getCurrentPresenter() = presenter

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showSimpleError(error: Error) = Dialogs.showErrorDialog(this, error.message)

    override fun showNoInternetError() = Dialogs.simpleNoInternet(this)

    override fun playRingtone() {
        // RingtoneManager.getRingtone returns null when no default ringtone can be resolved; the
        // safe call then plays nothing.
        ringtone?.play()
    }

    override fun stopRingtone() {
        ringtone?.stop()
    }

    @Suppress("DEPRECATION")
    override fun startVibration() = vibrator.vibrate(longArrayOf(0, 1000, 1000), 0)

    override fun stopVibration() = vibrator.cancel()

    override fun playProgressTone() {
        // Started without a duration, so the tone keeps playing until stopProgressTone.
        tones.startTone(ToneGenerator.TONE_SUP_RINGTONE)
    }

    override fun stopProgressTone() = tones.stopTone()

    override fun playHangUpSound() {
        // Plays for 300 ms and stops by itself.
        tones.startTone(ToneGenerator.TONE_PROP_PROMPT, 300)
    }

    /**
     * An incoming call not yet answered offers answer and decline; any other offers hang up,
     * speaker and microphone. Each action comes back as a new intent.
     */
    override fun showNotification(state: DriverVoiceCallState) {
        // Channels exist only from API 26. Creating one with an id that already exists adds no
        // second channel, so calling this on every update is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.voiceCallChannelKey), NotificationManager.IMPORTANCE_HIGH))
        }
        // Only an incoming call that hasn't been answered counts as ringing. An outgoing call that
        // hasn't been answered yet already gets the hang-up, speaker and microphone actions.
        val ringing = !state.isOutgoingCall && !state.isAnswered
        // The title is read from the callee-name view, so setCalleeName must run first for the
        // notification to show a name.
        val builder = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.logo)
            .setContentTitle(calleeName.text)
            .setContentText(getString(if (ringing) R.string.voiceCallIncomingKey else R.string.voiceCallOngoingKey))
            .setOngoing(true)
            .setContentIntent(actionIntent(0))
        if (ringing) {
            builder.addAction(0, getString(R.string.voiceCallAnswerKey), actionIntent(1))
                .addAction(0, getString(R.string.voiceCallDeclineKey), actionIntent(2))
        } else {
            builder.addAction(0, getString(R.string.voiceCallHangUpKey), actionIntent(2))
                .addAction(0, getString(R.string.voiceCallSpeakerKey), actionIntent(3))
                .addAction(0, getString(R.string.voiceCallMicrophoneKey), actionIntent(4))
        }
        // Ongoing, so the user can't swipe it away; it stays until hideNotification cancels
        // NOTIFICATION_ID.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * The action is also the request code. PendingIntents that differ only in their extras are
     * treated as one, so with a shared request code, FLAG_UPDATE_CURRENT would give every button
     * the last action set. SINGLE_TOP delivers the intent to onNewIntent when this activity is
     * already on top.
     */
    private fun actionIntent(action: Int) = PendingIntent.getActivity(this, action,
        Intent(this, ActVoiceCall::class.java).putExtra(EXTRA_ACTION, action).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    override fun hideNotification() = notificationManager.cancel(NOTIFICATION_ID)

    override fun startTimer() = timer.startNow()

    override fun stopTimer() = timer.cancel()

    @Suppress("DEPRECATION")
    override fun startBluetooth() {
        // SCO is started before it is marked on, and stopBluetooth undoes the two steps in reverse
        // order.
        audioManager.startBluetoothSco()
        audioManager.isBluetoothScoOn = true
    }

    @Suppress("DEPRECATION")
    override fun stopBluetooth() {
        audioManager.isBluetoothScoOn = false
        audioManager.stopBluetoothSco()
    }

    /**
     * Only the five call buttons are affected. Those passed become visible and the rest are gone,
     * so calling it with no arguments hides all five.
     */
    private fun showActions(vararg shown: View) {
        listOf(answerButton, declineButton, hangUpButton, speakerButton, microphoneButton)
            .forEach { it.visibility = if (it in shown) View.VISIBLE else View.GONE }
    }

    override fun showOutgoingCallActions() = showActions(hangUpButton, speakerButton, microphoneButton)

    override fun showIncomingCallActions() = showActions(answerButton, declineButton)

    override fun showEstablishedCallActions() = showActions(hangUpButton, speakerButton, microphoneButton)

    override fun showEndedCallActions() = showActions()

    override fun showCallEndedIndicator() = showIndicator(R.string.voiceCallEndedKey)

    override fun showNoAnswerIndicator() = showIndicator(R.string.voiceCallNoAnswerKey)

    private fun showIndicator(text: Int) {
        indicator.setText(text)
        indicator.visibility = View.VISIBLE
    }

    override fun showActionsIndicator() {
        actionsIndicator.visibility = View.VISIBLE
    }

    override fun hideActionsIndicator() {
        actionsIndicator.visibility = View.GONE
    }

    /**
     * These two only change the indicator's text; showActionsIndicator and hideActionsIndicator
     * control whether it is seen.
     */
    override fun setActionToSpeakerMode() = actionsIndicator.setText(R.string.voiceCallSpeakerOnKey)

    override fun setActionToMicrophoneMode() = actionsIndicator.setText(R.string.voiceCallMicrophoneOffKey)

    override fun setCalleeName(name: String) {
        calleeName.text = name
    }

    override fun downloadCalleeAvatar(url: String) {
        // The handler is taken on the calling thread and bound to the main looper, because the
        // image view may only be touched on the main thread.
        val main = Handler(Looper.getMainLooper())
        Thread {
            // A MalformedURLException is an IOException too, so a bad url and a failed download
            // both give null. decodeStream also returns null for data it can't read.
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
            // When there is no bitmap, the current avatar is left as it is.
            bitmap?.let { main.post { avatar.setImageBitmap(it) } }
        }.start()
    }

    @Suppress("DEPRECATION")
    override fun enableSpeaker() {
        audioManager.isSpeakerphoneOn = true
        speakerButton.isSelected = true
    }

    @Suppress("DEPRECATION")
    override fun disableSpeaker() {
        audioManager.isSpeakerphoneOn = false
        speakerButton.isSelected = false
    }

    override fun enabledMicrophone() {
        audioManager.isMicrophoneMute = false
        // For the microphone, selected means muted, the opposite of the speaker button, where
        // selected means the speaker is on.
        microphoneButton.isSelected = false
    }

    override fun disableMicrophone() {
        audioManager.isMicrophoneMute = true
        microphoneButton.isSelected = true
    }

    override fun showCallDuration(duration: String) {
        this.duration.text = duration
    }

    override fun setVolumeControlStreamVoiceCall() {
        // While a call is on, the volume keys adjust the call volume; setVolumeControlStream gives
        // them back to the default stream.
        volumeControlStream = AudioManager.STREAM_VOICE_CALL
    }

    override fun setVolumeControlStream() {
        volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
    }

    override fun finishScreen() = finish()
}
