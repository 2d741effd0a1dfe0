/*
 * Implemented by presenters so any screen can drive them through the same five calls.
 */
package co.ralbelix.common.presentation.presenters;

/**
 * The lifecycle calls a screen forwards to its presenter.
 */
public interface Presenter {
    void start();

    void stop();

    void resume();

    void pause();

    void destroy();
}
