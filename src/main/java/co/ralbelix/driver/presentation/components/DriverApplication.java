package co.ralbelix.driver.presentation.components;

import co.ralbelix.common.presentation.components.Taxibeat;
import co.ralbelix.lifecycle.BeatLifecycleOwner;

import io.branch.referral.Branch;

/**
 * The driver app, as the manifest names it.
 */
public class DriverApplication extends Taxibeat {

    @Override
    public void onCreate() {
        super.onCreate();
        BeatLifecycleOwner.INSTANCE.init(this);
        // Branch's deep links: DeepLinkHandler starts a session when ActStart opens with a link.
        Branch.getInstance(this);
    }

    /**
     * Starts the logged-in driver's voice-call client.
     */
    public void startSinchIntegration() {
    }
}
