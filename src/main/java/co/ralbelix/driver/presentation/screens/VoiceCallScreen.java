/*
 * The in-app voice call's view, driven by the call's state: ringtone, vibration and progress
 * tones, a notification for the current state, and the action sets for outgoing, incoming,
 * established and ended calls. It also has speaker and microphone toggles and the call timer. Each
 * start or play method has a stop method beside it, so a sound, a vibration or the timer ends only
 * when its stop is called.
 */
package co.ralbelix.driver.presentation.screens;

import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.driver.domain.models.DriverVoiceCallState;

public interface VoiceCallScreen extends BaseScreen {
    void playRingtone();

    void stopRingtone();

    void startVibration();

    void stopVibration();

    void playProgressTone();

    void stopProgressTone();

    void playHangUpSound();

    void showNotification(DriverVoiceCallState state);

    void hideNotification();

    /**
     * Calls VoiceCallPresenter.onTimerTik every second until stopTimer.
     */
    void startTimer();

    void stopTimer();

    void startBluetooth();

    void stopBluetooth();

    void showOutgoingCallActions();

    void showIncomingCallActions();

    void showEstablishedCallActions();

    void showEndedCallActions();

    void showCallEndedIndicator();

    void showNoAnswerIndicator();

    void showActionsIndicator();

    void hideActionsIndicator();

    void setActionToSpeakerMode();

    void setActionToMicrophoneMode();

    void setCalleeName(String name);

    /**
     * Only the URL is passed; fetching the picture is left to the screen.
     */
    void downloadCalleeAvatar(String url);

    void enableSpeaker();

    void disableSpeaker();

    void enabledMicrophone();

    void disableMicrophone();

    /**
     * The duration arrives already formatted as text.
     */
    void showCallDuration(String duration);

    void setVolumeControlStreamVoiceCall();

    void setVolumeControlStream();

    void finishScreen();
}
