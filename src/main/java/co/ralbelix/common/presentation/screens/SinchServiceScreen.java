/*
 * SinchPresenter starts and terminates the client through this interface and forwards bus requests
 * to answer, hangUp and call. isInitialized lets it skip a second start.
 */
package co.ralbelix.common.presentation.screens;

import android.content.Context;

import co.ralbelix.common.presentation.presenters.SinchPresenter;

/**
 * What SinchPresenter asks of the Sinch client's holder.
 */
public interface SinchServiceScreen {
    void startSinchClient(Context context, SinchPresenter.SinchStartOptions options);

    void terminateSinchClient(boolean shouldTerminate);

    void answer();

    void hangUp();

    void call(String remoteKey);

    boolean isInitialized();

    String getRemoteUserId();
}
