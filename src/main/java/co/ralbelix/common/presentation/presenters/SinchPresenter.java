/*
 * Connects a SinchServiceScreen to the UI bus: initialize registers for VoiceCallEvent and starts
 * the client once, and destroy unregisters and terminates it. Call initialize first, since it
 * stores the context that onIncomingCallReceived needs to open the voice-call screen.
 */
package co.ralbelix.common.presentation.presenters;

import android.content.Context;

import co.ralbelix.common.domain.executors.BusProvider;
import co.ralbelix.common.domain.executors.SafeBus;
import co.ralbelix.common.domain.models.VoiceCallEvent;
import co.ralbelix.common.presentation.screens.SinchServiceScreen;
import co.ralbelix.driver.domain.models.DriverVoiceCallState;
import co.ralbelix.driver.presentation.navigation.Navigator;

import com.squareup.otto.Subscribe;

/**
 * Starts and stops the Sinch client through its holder, opens the voice-call screen for an
 * incoming call and carries out what that screen asks (VoiceCallEvent on the UI bus).
 */
public class SinchPresenter {

    private final SinchServiceScreen screen;
    private final SinchStartOptions options;
    private final SafeBus uiBus = new SafeBus(BusProvider.getUIBusInstance());
    /**
     * Set in initialize and null until then.
     */
    private Context context;

    public SinchPresenter(SinchServiceScreen screen, SinchStartOptions options) {
        this.screen = screen;
        this.options = options;
    }

    /**
     * Returns false when the client is already started or starting, so nothing new was started.
     */
    public boolean initialize(Context context) {
        // The application context is kept, so the presenter doesn't hold the calling activity.
        this.context = context.getApplicationContext();
        // Registration comes before the started check, so an already running client still gets
        // answer, hang-up and call requests through this presenter.
        uiBus.register(this);
        if (screen.isInitialized()) {
            return false;
        }
        screen.startSinchClient(this.context, options);
        return true;
    }

    public void destroy(boolean clearDeviceToken) {
        // After this, no more VoiceCallEvents reach this presenter. The flag goes to the screen
        // unchanged.
        uiBus.unregister(this);
        screen.terminateSinchClient(clearDeviceToken);
    }

    public void onIncomingCallReceived(String remoteUserId) {
        Navigator.getInstance().navigateToVoiceCall(context, DriverVoiceCallState.incoming(remoteUserId));
    }

    /**
     * The voice-call screen learns of the end from the SinchEvent that follows.
     */
    public void onCallEndedReceived() {
    }

    @Subscribe
    public void onVoiceCallEvent(VoiceCallEvent event) {
        // Type 0 answers, 1 hangs up and 2 calls the event's user; any other type is ignored.
        switch (event.getType()) {
            case 0:
                screen.answer();
                break;
            case 1:
                screen.hangUp();
                break;
            case 2:
                screen.call(event.getCallCreateUserId());
                break;
        }
    }

    /**
     * The driver's Sinch user id and the application's key, secret and environment host.
     */
    public static class SinchStartOptions {
        private final String sinchUID;
        private final String key;
        private final String secret;
        private final String environment;

        /**
         * Values are stored as given; none is checked for null.
         */
        public SinchStartOptions(String sinchUID, String key, String secret, String environment) {
            this.sinchUID = sinchUID;
            this.key = key;
            this.secret = secret;
            this.environment = environment;
        }

        public String getSinchUID() {
            return sinchUID;
        }

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }

        public String getEnvironment() {
            return environment;
        }

        @Override
        public String toString() {
            return "user " + sinchUID + ", key " + key + ", environment " + environment;
        }
    }
}
