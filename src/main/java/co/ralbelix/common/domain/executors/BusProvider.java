/*
 * Holds the two process-wide Otto buses, which are created once when the class loads and never
 * replaced.
 */
package co.ralbelix.common.domain.executors;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Repositories post their raw results on the rest bus; use cases re-post them on the UI bus, where
 * the presenters listen.
 */
public final class BusProvider {
    /**
     * ThreadEnforcer.ANY lets any thread post; Otto then calls subscribers on the posting thread.
     */
    private static final Bus UI_BUS = new Bus(ThreadEnforcer.ANY, "ui");
    private static final Bus REST_BUS = new Bus(ThreadEnforcer.ANY, "rest");

    private BusProvider() {
    }

    public static Bus getUIBusInstance() {
        return UI_BUS;
    }

    public static Bus getRestBusInstance() {
        return REST_BUS;
    }
}
