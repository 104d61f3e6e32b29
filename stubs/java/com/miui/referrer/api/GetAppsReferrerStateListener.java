/*
 * Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer.api), an optional
 * dependency of AppsFlyer that no registry serves: what the client tells about its connection.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
