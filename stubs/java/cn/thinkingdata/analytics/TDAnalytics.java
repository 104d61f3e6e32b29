/*
 * Stand-in for ThinkingData's analytics SDK (cn.thinkingdata.analytics), which no registry here
 * serves. It sends nothing anywhere: init keeps the app id and server URL it is given, and track
 * records each event it is given, in order, for the host and the tests to read.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TDAnalytics {

    /** One event handed to track. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private static String sAppId;
    private static String sServerUrl;
    private static final List<Event> sEvents = Collections.synchronizedList(new ArrayList<>());

    private TDAnalytics() {
    }

    /**
     * The context is ignored here, while the ThinkingData SDK needs it to set up its local
     * instance.
     */
    public static void init(Context context, String appId, String serverUrl) {
        sAppId = appId;
        sServerUrl = serverUrl;
    }

    public static void track(String eventName, JSONObject properties) {
        sEvents.add(new Event(eventName, properties));
    }

    public static String getAppId() {
        return sAppId;
    }

    /** What track recorded so far. */
    public static List<Event> getTrackedEvents() {
        return new ArrayList<>(sEvents);
    }
}
