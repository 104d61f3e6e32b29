/*
 * Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer.api), an optional
 * dependency of AppsFlyer that no registry serves: the install referrer the store reports. A
 * device without the store (GetAppsReferrerClient here) never has one.
 */
package com.miui.referrer.api;

public abstract class GetAppsReferrerDetails {
    public abstract String getInstallReferrer();

    public abstract String getInstallVersion();

    public abstract long getReferrerClickTimestampSeconds();

    public abstract long getInstallBeginTimestampSeconds();

    public abstract long getReferrerClickTimestampServerSeconds();

    public abstract long getInstallBeginTimestampServerSeconds();
}
