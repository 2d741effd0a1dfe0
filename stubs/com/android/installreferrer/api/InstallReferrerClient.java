// Stand-in for the Play Store's install referrer client (com.android.installreferrer, served only
// outside Maven Central), with the members Branch's SDK calls. It asks the device for the Play
// Store; without one it reports the feature missing, and with one it reports the service
// unavailable, since this build has no Play Store service to bind to.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Calls the listener before returning and never with OK, whereas the library binds to the Play
     * Store's service and can answer OK once it is bound.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        boolean store;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            store = true;
        } catch (PackageManager.NameNotFoundException e) {
            store = false;
        }
        listener.onInstallReferrerSetupFinished(store ? InstallReferrerResponse.SERVICE_UNAVAILABLE
                : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Not connected to the install referrer service");
    }

    public void endConnection() {
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }
}
