package co.ralbelix.driver.presentation.components;

import co.ralbelix.common.presentation.components.Taxibeat;

/**
 * The driver app, as the manifest names it.
 */
public class DriverApplication extends Taxibeat {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Starts the logged-in driver's voice-call client.
     */
    public void startSinchIntegration() {
    }
}
