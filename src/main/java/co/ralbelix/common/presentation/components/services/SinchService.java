/*
 * Wraps a Sinch client for one-to-one voice calls and reports call progress to the UI bus. A
 * subclass supplies the presenter, and start and stop go through it, while startSinchClient builds
 * the client and registers this object as client, call-client and call listener. The sinchClient,
 * call, startRequested and the two timestamps are shared by the commands and the callbacks. Each
 * call stage posts a numeric SinchEvent. When a call ends with a tracked cause, a CallRoundup with
 * its duration is posted before the final event.
 */
package co.ralbelix.common.presentation.components.services;

import android.content.Context;

import co.ralbelix.common.domain.executors.BusProvider;
import co.ralbelix.common.domain.models.SinchEvent;
import co.ralbelix.common.presentation.presenters.SinchPresenter;
import co.ralbelix.common.presentation.screens.SinchServiceScreen;
import co.ralbelix.domain.common.models.sinch.CallRoundup;
import co.ralbelix.domain.passenger.models.analytics.VoipAnalyticsEvents;

import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public abstract class SinchService implements SinchServiceScreen, SinchClientListener, CallClientListener, CallListener {

    private SinchClient sinchClient;
    private Call call;
    /**
     * End causes that produce a CallRoundup. Any other cause still sends its end event but posts
     * no roundup.
     */
    private static final List<CallEndCause> trackedEndCauses = Arrays.asList(CallEndCause.TIMEOUT, CallEndCause.FAILURE,
            CallEndCause.DENIED, CallEndCause.HUNG_UP, CallEndCause.CANCELED);
    private long callStartedTimestamp = 0;
    private long callEndedTimestamp = 0;
    /**
     * True from the start request until the client reports started, stopped, failed or needing
     * registration, so a client that is still starting counts as initialized.
     */
    private boolean startRequested;
    private SinchPresenter presenter;

    protected SinchService(SinchPresenter.SinchStartOptions options) {
        presenter = providePresenter(options);
    }

    protected abstract SinchPresenter providePresenter(SinchPresenter.SinchStartOptions options);

    public boolean start(Context context) {
        return presenter.initialize(context);
    }

    public void stop(boolean clearDeviceToken) {
        presenter.destroy(clearDeviceToken);
    }

    /**
     * Does nothing until startSinchClient has created a client.
     */
    public void listenToIncomingCalls(boolean login) {
        if (sinchClient == null) {
            return;
        }

        if (login) {
            sinchClient.startListeningOnActiveConnection();
        }
        else {
            sinchClient.stopListeningOnActiveConnection();
        }
    }


    @Override
    public void startSinchClient(Context context, SinchPresenter.SinchStartOptions options) {
        sinchClient = Sinch
                .getSinchClientBuilder()
                .context(context)
                .userId(options.getSinchUID())
                .applicationKey(options.getKey())
                .applicationSecret(options.getSecret())
                .environmentHost(options.getEnvironment())
                .build();

        sinchClient.setSupportCalling(true);
        sinchClient.addSinchClientListener(this);
        sinchClient.setSupportActiveConnectionInBackground(true);
        // The client and this listener are fully configured before start() is called and
        // startRequested is set first, so callbacks that follow see the right state.
        sinchClient.getCallClient().setRespectNativeCalls(true);
        sinchClient.getCallClient().addCallClientListener(this);
        startRequested = true;
        sinchClient.start();
        Timber.i("Start with %s", options);
    }

    @Override
    public void terminateSinchClient(boolean shouldTerminate) {
        if (sinchClient != null) {
            // The client is only stopped and terminated when asked to and it is starting or
            // started. The reference is cleared either way, so later commands become no-ops.
            if (shouldTerminate && (startRequested || sinchClient.isStarted())) {
                sinchClient.stopListeningOnActiveConnection();
                sinchClient.terminate();
            }
            sinchClient = null;
        }
    }

    @Override
    public void answer() {
        if (call != null) {
            call.answer();
        }
    }

    @Override
    public void hangUp() {
        if (sinchClient == null) {
            return;
        }

        if (call != null) {
            call.hangup();
        }
    }

    @Override
    public void call(String remoteKey) {
        Timber.i("Calling user: %s", remoteKey);
        if (sinchClient == null) {
            return;
        }

        // Listens only to the outgoing call when callUser returns one. A null result leaves call
        // null, so answer and hangUp do nothing.
        call = sinchClient.getCallClient().callUser(remoteKey);

        if (call != null){
            call.addCallListener(this);
        }
    }

    @Override
    public boolean isInitialized() {
        return sinchClient != null && (startRequested || sinchClient.isStarted());
    }

    @Override
    public String getRemoteUserId() {
        if (call != null) {
            return call.getRemoteUserId();
        }
        // Returns an empty string rather than null when there is no current call.
        return "";
    }

    @Override
    public void onClientStarted(SinchClient sinchClient) {
        Timber.i("Started");
        startRequested = false;
    }

    @Override
    public void onClientStopped(SinchClient sinchClient) {
        Timber.i("Stopped");
        startRequested = false;
    }

    @Override
    public void onClientFailed(SinchClient sinchClient, SinchError sinchError) {
        Timber.i("Failed: %s", sinchError.getMessage());
        startRequested = false;
    }

    @Override
    public void onRegistrationCredentialsRequired(SinchClient sinchClient, ClientRegistration clientRegistration) {
        Timber.i("Registration required");
        startRequested = false;
    }

    @Override
    public void onLogMessage(int level, String area, String message) {
        Timber.i("{ \"area\": %s, \"Message\": %s}", area, message);
    }

    @Override
    public void onIncomingCall(CallClient callClient, Call call) {
        // Posts event code 0 before storing the call. The presenter gets the caller id after this
        // object listens to the call.
        sendMessageToUI(0);
        Timber.i("Incoming call");
        this.call = call;
        this.call.addCallListener(this);
        presenter.onIncomingCallReceived(call.getRemoteUserId());
    }



    @Override
    public void onCallProgressing(Call call) {
        sendMessageToUI(1);
    }

    @Override
    public void onCallEstablished(Call call) {
        // The start time is set only when a call connects, so calls that never connect keep a zero
        // start and get a duration of 0.
        callStartedTimestamp = getCurrentTimestamp();
        sendMessageToUI(2);
    }

    @Override
    public void onCallEnded(Call call) {
        // The end time must be set before the roundup is built. Both times are reset afterwards so
        // the next call starts from zero.
        callEndedTimestamp = getCurrentTimestamp();
        presenter.onCallEndedReceived();
        call.removeCallListener(this);
        if (shouldTrackRoundup(call)) {
            postUiEvent(transformToRoundup(call));
        }
        sendMessageToUI(getSinchEvent(call));
        callEndedTimestamp = 0;
        callStartedTimestamp = 0;
    }

    private long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    private boolean shouldTrackRoundup(Call call) {
        return trackedEndCauses.contains(call.getDetails().getEndCause());
    }

    private CallRoundup transformToRoundup(Call call) {
        return new CallRoundup(getEvent(call), getDuration());
    }

    /**
     * FAILURE and TIMEOUT both map to CALL_FAILED. The default branch covers CANCELED, the only
     * other tracked cause.
     */
    private VoipAnalyticsEvents getEvent(Call call) {
        switch (call.getDetails().getEndCause()) {
            case FAILURE:
            case TIMEOUT:
                return VoipAnalyticsEvents.CALL_FAILED;
            case DENIED:
                return VoipAnalyticsEvents.CALL_DENIED;
            case HUNG_UP:
                return VoipAnalyticsEvents.CALL_ENDED;
            default:
                return VoipAnalyticsEvents.CALL_CANCELLED;
        }
    }

    /**
     * Milliseconds between established and ended. For example, started 1000 and ended 4500 gives
     * 3500, and a missing or out-of-order timestamp gives 0.
     */
    private long getDuration() {
        if (callStartedTimestamp > 0 && callEndedTimestamp > 0 && callEndedTimestamp > callStartedTimestamp) {
            return callEndedTimestamp - callStartedTimestamp;
        }
        return 0;
    }

    /**
     * End event codes are 4 for DENIED, 5 for HUNG_UP, and 3 for every other cause.
     */
    private int getSinchEvent(Call call) {
        switch (call.getDetails().getEndCause()) {
            case DENIED:
                return 4;
            case HUNG_UP:
                return 5;
            default:
                return 3;
        }
    }

    @Override
    public void onShouldSendPushNotification(Call call, List<PushPair> list) {
        Timber.i("Sinch Client Call Push Notification");
    }

    private void sendMessageToUI(int sinchEvent) {
        postUiEvent(new SinchEvent(sinchEvent));
    }

    /**
     * Exceptions from the bus are logged and swallowed, so a failed post never breaks a Sinch
     * callback.
     */
    private void postUiEvent(Object message) {
        try {
            BusProvider.getUIBusInstance().post(message);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
