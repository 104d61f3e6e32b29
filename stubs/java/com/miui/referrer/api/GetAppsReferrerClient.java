/*
 * Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer.api), an optional
 * dependency of AppsFlyer that no registry serves. It answers as a device without the GetApps
 * store does: the referrer service is not available, so there is never a referrer to read.
 */
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {

    /** The response code of a device without the GetApps store. */
    public static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * The context is ignored here, while the library's builder keeps it to reach the GetApps
         * store's service.
         */
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("The GetApps referrer service is not connected");
    }

    public void endConnection() {
        // never connected
    }
}
