package co.ralbelix.driver.presentation.components;

import co.ralbelix.common.presentation.components.Taxibeat;
import co.ralbelix.lifecycle.BeatLifecycleOwner;

/**
 * The driver app, as the manifest names it.
 */
public class DriverApplication extends Taxibeat {

    @Override
    public void onCreate() {
        super.onCreate();
        BeatLifecycleOwner.INSTANCE.init(this);
    }

    /**
     * Starts the logged-in driver's voice-call client.
     */
    public void startSinchIntegration() {
    }
}
