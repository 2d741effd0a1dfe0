/*
 * Keeps a static reference to the running Application, which is set in onCreate; getInstance
 * returns null until then.
 */
package co.ralbelix.common.presentation.components;

import android.app.Application;

/**
 * The application base; code without a context of its own reaches the app through getInstance().
 */
public class Taxibeat extends Application {

    private static Taxibeat instance;

    public static Taxibeat getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
