/*
 * Shared by the screen interfaces that extend it, so presenters can show loading and errors on any
 * of them; both contexts come from the screen itself.
 */
package co.ralbelix.common.presentation.screens;

import android.content.Context;

import co.ralbelix.common.domain.models.errors.Error;

/**
 * What every presenter may ask of its screen. Written in Java so that Kotlin screens may return a
 * nullable or a non-null Context and take a nullable or a non-null Error.
 */
public interface BaseScreen {
    Context getScreenContext();

    Context getAppContext();

    void showLoading();

    void hideLoading();

    void showSimpleError(Error error);

    void showNoInternetError();
}
