/*
 * Application subclass that sets up process-wide services at start and owns the driver's Sinch
 * call service. onCreate initialises the lifecycle owner and Branch. startSinchIntegration reads
 * the Sinch preferences only when it first makes the service, so those preferences must already be
 * written, and onTerminate stops the service.
 */
package co.ralbelix.driver.presentation.components;

import co.ralbelix.common.domain.interactors.SharedPrefsUseCase;
import co.ralbelix.common.presentation.components.Taxibeat;
import co.ralbelix.common.presentation.presenters.SinchPresenter;
import co.ralbelix.driver.presentation.components.services.DriverSinchService;
import co.ralbelix.lifecycle.BeatLifecycleOwner;

import io.branch.referral.Branch;

/**
 * The driver app, as the manifest names it.
 */
public class DriverApplication extends Taxibeat {

    /**
     * Made by the first startSinchIntegration call and kept for the process; null until then.
     */
    private DriverSinchService sinchService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Given this application once per process, after the base class's onCreate has run.
        BeatLifecycleOwner.INSTANCE.init(this);
        // Branch's deep links: DeepLinkHandler starts a session when ActStart opens with a link.
        Branch.getInstance(this);
    }

    /**
     * Starts the logged-in driver's voice-call client, unless it is started already. It is made
     * once, with the driver's Sinch id from the account (SINCHUID) and the Sinch section of the
     * login's settings (sinch_key, sinch_secret, sinch_environment).
     */
    public void startSinchIntegration() {
        // The service is built once; preferences written later do not reach the existing service.
        if (sinchService == null) {
            SharedPrefsUseCase prefs = new SharedPrefsUseCase();
            sinchService = new DriverSinchService(new SinchPresenter.SinchStartOptions(prefs.getStringPref("SINCHUID"),
                    prefs.getStringPref("sinch_key"), prefs.getStringPref("sinch_secret"),
                    prefs.getStringPref("sinch_environment")));
        }
        // start runs on every call, including calls that find the service already made.
        sinchService.start(this);
    }

    /**
     * Only an emulated process ends this way; its Sinch client ends with it.
     */
    @Override
    public void onTerminate() {
        if (sinchService != null) {
            // Stopped only if startSinchIntegration ever made the service.
            sinchService.stop(true);
        }
        super.onTerminate();
    }
}
