/*
 * Runs the in-call screen for a driver's voice call and keeps the call's progress in a
 * DriverVoiceCallState, which saveInstance writes into the bundle. initialize sets up an outgoing
 * or incoming call. When the state has neither, it stops ringing and restarts the app. Call
 * control goes out as VoiceCallEvent objects via postToUI, and progress comes back as SinchEvent
 * objects in onSinchEventReceived, which drives tones, timer, buttons and the ended flag. Ending a
 * call marks the state ended, silences the screen and closes it after two seconds.
 */
package co.ralbelix.driver.presentation.presenters;

import android.os.Bundle;

import co.ralbelix.common.domain.models.SinchEvent;
import co.ralbelix.common.domain.models.VoiceCallEvent;
import co.ralbelix.common.presentation.presenters.Presenter;
import co.ralbelix.common.presentation.utils.FutureTask;
import co.ralbelix.domain.common.models.sinch.CallRoundup;
import co.ralbelix.driver.R;
import co.ralbelix.driver.domain.models.DriverVoiceCallState;
import co.ralbelix.driver.presentation.screens.VoiceCallScreen;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VoiceCallPresenter extends BasePresenter implements Presenter {


    /**
     * Longest allowed answered call, in seconds. onTimerTik hangs up once the elapsed time goes
     * past it.
     */
    private static final int MAX_SINCH_PHONE_TIME = 120;

    protected VoiceCallScreen screen;
    private DriverVoiceCallState state;

    public VoiceCallPresenter(VoiceCallScreen screen) {
        this.screen = screen;
    }

    /**
     * Flags already in the state, such as called, answered, speaker and microphone, are applied as
     * they are rather than reset.
     */
    public void initialize(DriverVoiceCallState state) {
        this.state = state;
        if(state.isOutgoingCall() || state.hasIncomingCallerId()) {
            if(state.isOutgoingCall()) {
                initOutgoingCallActions();
            }
            else {
                initIncomingCallActions();
            }
            setUpSpeakerButton();
            setUpMicrophoneButton();
            // Replays the last recorded SinchEvent so the screen shows the current call stage at
            // once. A null event is ignored.
            onSinchEventReceived(state.getLastSinchEvent());
            unregisterStateListener();
            register();
            setOrientation();
        }
        else {
            screen.stopVibration();
            screen.stopRingtone();
            restartApp();
        }
    }

    /**
     * Leaving the screen while the call is still live hangs it up. The null check covers finishing
     * before initialize has set the state.
     */
    public void onScreenFinishing() {
        if(state != null && !state.isEnded()) {
            hangUp(true);
        }
        screen.hideNotification();
    }

    @Override
    public void resume() {
        screen.hideNotification();
    }

    @Override
    public void pause() {
        // The notification is shown only while the call is live. resume hides it again.
        if(!state.isEnded()) {
            screen.showNotification(state);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {
        screen.stopTimer();
        screen.stopBluetooth();
        unregister();
    }

    @Override
    protected VoiceCallScreen getScreen() {
        return screen;
    }

    private void initOutgoingCallActions() {
        fillCustomerDetails();
        screen.showOutgoingCallActions();
        // The hasCalled flag stops the call from being placed twice when a state that has already
        // called is set up again.
        if (!state.hasCalled()) {
            call();
        }
    }

    private void initIncomingCallActions() {
        checkNotifyForIncomingCall();
        checkIfAlreadyAnswered();
        fillCustomerDetails();
    }

    private void checkNotifyForIncomingCall() {
        screen.playRingtone();
        screen.startVibration();
    }

    private void checkIfAlreadyAnswered() {
        if (!state.isAnswered()) {
            screen.showIncomingCallActions();
        }
    }

    private void fillCustomerDetails() {
        // A null callee or a callee without a name falls back to a generic passenger string. The
        // avatar is fetched only when a URL exists.
        if (state.getCallee() != null && state.getCallee().hasName()) {
            screen.setCalleeName(state.getCallee().getName());
        }
        else {
            screen.setCalleeName(getString(R.string.beatPassengerKey));
        }
        if(state.getCallee() != null && state.getCallee().hasAvatarUrl()) {
            screen.downloadCalleeAvatar(state.getCallee().getAvatarUrl());
        }
    }

    /**
     * Bluetooth starts only when the speaker is off and the call is answered. Switching the
     * speaker on stops it.
     */
    private void setUpSpeakerButton() {
        if (state.isSpeakerOn()) {
            screen.enableSpeaker();
            screen.stopBluetooth();
        }
        else {
            screen.disableSpeaker();
            if(state.isAnswered()) {
                screen.startBluetooth();
            }
        }
    }

    private void setUpMicrophoneButton() {
        if (state.isMicrophoneOn()) {
            screen.enabledMicrophone();
        }
        else {
            screen.disableMicrophone();
        }
    }

    public void onTimerTik() {
        // Elapsed time counts from the answer time. For example, 121000 ms gives 121 s, which is
        // more than 120 and hangs up; 120999 ms divides down to 120 and does not. A value of 75000
        // ms is shown as 01:15.
        long ellapsedTimeMillis = System.currentTimeMillis() - state.getAnswerTimeMillis();
        screen.showCallDuration(processTime(ellapsedTimeMillis));
        if(ellapsedTimeMillis/1000 > MAX_SINCH_PHONE_TIME) {
            hangUp(true);
        }
    }

    public void answer() {
        postToUI(new VoiceCallEvent(0));
    }

    /**
     * The state is marked ended first, so pause and onScreenFinishing treat the call as over. Only
     * voluntary ends change the buttons, stop the timer and schedule the close. Every end stops
     * sounds and vibration and posts VoiceCallEvent(1).
     */
    private void hangUp(boolean voluntary) {
        state.setEnded(true);
        if(voluntary) {
            screen.showEndedCallActions();
            screen.showCallEndedIndicator();
            screen.stopTimer();
            closeScreenWithDelay();
        }
        screen.stopRingtone();
        screen.stopProgressTone();
        screen.stopVibration();
        postToUI(new VoiceCallEvent(1));
        lockOrientation();
    }

    private void call() {
        // The call is marked as called before posting, so it is not placed again. The callee must
        // be non-null because its Sinch id is read.
        state.setCalled(true);
        VoiceCallEvent voiceCallEvent = new VoiceCallEvent(2);
        voiceCallEvent.setCallCreateUserId(state.getCallee().getSinchId());
        postToUI(voiceCallEvent);
    }

    @Subscribe
    public void onSinchRoundupReceived(CallRoundup callRoundup) {
        // The duration attribute is sent only when the roundup reports more than zero seconds.
        if(callRoundup.getDurationSeconds()>0) {
            analyticsFirebaseSendEvent(callRoundup.getAnalyticsEvent(), callRoundup.getDurationAttribute());
        }
        else {
            analyticsFirebaseSendEvent(callRoundup.getAnalyticsEvent());
        }
    }

    @Subscribe
    public void onSinchEventReceived(SinchEvent event) {
        if(event != null) {
            // Types 3 and 4 both end as no answer and type 5 as a hang-up. Any other type only
            // updates the last event recorded below.
            switch (event.getType()) {
                case 1:
                    onCallProgressingActions();
                    break;
                case 2:
                    onCallEstablishedActions();
                    break;
                case 3:
                    onCallEndedNoAnswer();
                    break;
                case 4:
                    onCallEndedNoAnswer();
                    break;
                case 5:
                    onCallEndedHangUp();
                    break;
            }
            state.setLastSinchEvent(event);
        }
    }

    private void onCallProgressingActions() {
        screen.playProgressTone();
    }

    private void onCallEstablishedActions() {
        state.setAnswered(true);
        // An existing answer time is kept, so a replayed established event does not restart the
        // call timer from zero.
        if (state.getAnswerTimeMillis() == null) {
            state.setAnswerTimeMillis(System.currentTimeMillis());
        }
        screen.stopProgressTone();
        screen.stopRingtone();
        screen.stopVibration();
        screen.showEstablishedCallActions();
        screen.setVolumeControlStreamVoiceCall();
        screen.startTimer();
        if (!state.isSpeakerOn()) {
            screen.startBluetooth();
        }
    }

    private void onCallEndedNoAnswer() {
        screen.showNoAnswerIndicator();
        onCallEnded();
    }

    private void onCallEndedHangUp() {
        screen.showCallEndedIndicator();
        onCallEnded();
    }

    private void onCallEnded() {
        state.setEnded(true);
        screen.playHangUpSound();
        screen.setVolumeControlStream();
        screen.showEndedCallActions();
        screen.stopRingtone();
        screen.stopProgressTone();
        screen.stopVibration();
        screen.stopTimer();
        closeScreenWithDelay();
        lockOrientation();
    }

    /**
     * After 2000 ms, finishScreen runs, giving the user time to see the ended state first.
     */
    private void closeScreenWithDelay() {
        new FutureTask(new FutureTask.OnTaskRunListener() {
            @Override
            public void onTaskRun() {
                screen.finishScreen();
            }
        }).start(2000);
    }

    private String processTime(long millis) {
        // Only minutes and seconds are formatted, so durations of an hour or more would wrap. The
        // 120-second limit keeps calls well under that.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // the value is a duration, so it must not be shifted by the local time zone
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public void speakerButtonPressed() {
        // Toggles the stored flag first, then shows the indicator while the speaker is on.
        // setUpSpeakerButton then syncs the button and Bluetooth.
        state.setSpeakerOn(!state.isSpeakerOn());
        if (state.isSpeakerOn()) {
            screen.showActionsIndicator();
            screen.setActionToSpeakerMode();
        }
        else {
            screen.hideActionsIndicator();
        }
        setUpSpeakerButton();
    }

    public void microphoneButtonPressed() {
        state.setMicrophoneOn(!state.isMicrophoneOn());
        // Unlike the speaker, the indicator shows when the microphone is switched off.
        if (!state.isMicrophoneOn()) {
            screen.showActionsIndicator();
            screen.setActionToMicrophoneMode();
        }
        else {
            screen.hideActionsIndicator();
        }
        setUpMicrophoneButton();
    }

    public void hangUpButtonPressed() {
        hangUp(true);
    }

    public void restartApp() {
        getNavigator().navigateToStart(screen.getScreenContext());
        screen.finishScreen();
    }

    public void saveInstance(Bundle outState) {
        // Stores the whole call state under "key_voice_call_state" so the call can be picked up
        // again after the screen is recreated.
        outState.putSerializable("key_voice_call_state", state);
    }

    public void onDeepLinkActionClicked(int action) {
        // Action 1 answers, 2 hangs up, 3 toggles the speaker and 4 toggles the microphone. Any
        // other value is ignored.
        switch (action) {
            case 1:
                answer();
                break;
            case 2:
                hangUpButtonPressed();
                break;
            case 3:
                speakerButtonPressed();
                break;
            case 4:
                microphoneButtonPressed();
                break;
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onReloginError() {

    }
}
