/*
 * Binds the shared SinchService to the driver app: through providePresenter it hands SinchService
 * a SinchPresenter built on this service and on the start options given to the constructor.
 */
package co.ralbelix.driver.presentation.components.services;

import co.ralbelix.common.presentation.components.services.SinchService;
import co.ralbelix.common.presentation.presenters.SinchPresenter;

/**
 * The driver's Sinch client holder.
 */
public class DriverSinchService extends SinchService {

    public DriverSinchService(SinchPresenter.SinchStartOptions options) {
        super(options);
    }

    @Override
    protected SinchPresenter providePresenter(SinchPresenter.SinchStartOptions options) {
        return new SinchPresenter(this, options);
    }
}
