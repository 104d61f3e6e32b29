/*
 * Stand-in for the U8 host framework's core (com.u8.sdk.U8SDK), which loads channel plug-ins into a
 * game; the framework itself is not served anywhere. It does the host's part only: it reads the
 * plug-in parameters (assets/developer_config.properties), loads the user
 * plug-in by its class name for the game's activity, passes the plug-in's results on to the game's
 * listener, and forwards the game activity's results to the plug-ins that asked for them.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.u8.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class U8SDK {

    static final String USER_PLUGIN = "com.u8.sdk.SplayUser";
    private static final String PARAMS_FILE = "developer_config.properties";
    private static U8SDK instance;

    private SDKParams sdkParams = new SDKParams(new Properties());
    private long logicChannel;
    private IUser user;
    private IU8SDKListener listener;
    private final List<IActivityCallback> activityCallbacks = new ArrayList<>();

    public static synchronized U8SDK getInstance() {
        if (instance == null) instance = new U8SDK();
        return instance;
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        LogUtil.d("attached: " + app.getClass().getName());
    }

    public void onAppCreate(Application app) {
        Properties values = new Properties();
        try (InputStream in = app.getAssets().open(PARAMS_FILE)) {
            values.load(in);
        } catch (IOException e) {
            LogUtil.e("no " + PARAMS_FILE + ": " + e.getMessage());
        }
        sdkParams = new SDKParams(values);
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        LogUtil.d("configuration changed: " + newConfig.locale);
    }

    public void setLogicChannel(long channel) {
        logicChannel = channel;
    }

    public long getLogicChannel() {
        return logicChannel;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /** Called by the game's activity: loads the user plug-in, which starts its own init. */
    public void init(Activity activity, IU8SDKListener listener) {
        this.listener = listener;
        activityCallbacks.clear();
        try {
            user = (IUser) Class.forName(USER_PLUGIN).getConstructor(Activity.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("user plug-in " + USER_PLUGIN + " could not be loaded", e);
        }
    }

    public IUser getUser() {
        return user;
    }

    public void onInitResult(boolean success, String message) {
        LogUtil.d("init result: " + success + " " + message);
        if (listener != null) listener.onInitResult(success, message);
    }

    public void onLoginResult(String userId, String userName, String token) {
        LogUtil.d("login result: " + userId + " " + userName);
        if (listener != null) listener.onLoginResult(userId, userName, token);
    }

    public void onLogout() {
        LogUtil.d("logout");
        if (listener != null) listener.onLogout();
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallbacks.add(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : new ArrayList<>(activityCallbacks)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
