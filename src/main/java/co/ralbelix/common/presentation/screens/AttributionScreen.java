/*
 * A presenter gets the screen's context from it and asks it to close.
 */
package co.ralbelix.common.presentation.screens;

import android.content.Context;

public interface AttributionScreen {
    Context getScreenContext();

    void close();
}
