/*
 * Bridges the U8 user plug-in to the Splay SDK. Each public call stores the calling activity,
 * works through the shared preference and network helpers, and reports back through U8SDK's init,
 * login and logout results. initSDK must run first: it sets the network keys and fetches the
 * remote configuration that login reads for its login methods. Login runs in AuthenActivity, which
 * calls onLoginSuccess when a login screen ends with a session, and activity results are handed on
 * to the Facebook callbacks. The floating in-game button exists from a successful login until
 * logout or exit.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.utils.LogUtil;
import com.valraren.gamesdk.AuthenActivity;
import com.valraren.gamesdk.callback.OnInviteFacebookListener;
import com.valraren.gamesdk.callback.OnPostFacebookListener;
import com.valraren.gamesdk.core.SplayConfig;
import com.valraren.gamesdk.core.SplayGameSDK;
import com.valraren.gamesdk.core.SplayGameSDKAttributionListener;
import com.valraren.gamesdk.core.SplayHelper;
import com.valraren.gamesdk.helper.AnalyticsHelper;
import com.valraren.gamesdk.helper.SplayNetworkHelper;
import com.valraren.gamesdk.helper.SplayPrefHelper;
import com.valraren.gamesdk.utils.Utils;
import com.valraren.gamesdk.widgets.FloatButton;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the U8 user plug-in's calls to the Splay SDK and reports the results to U8SDK.
 */
public class SplaySDK {

    private static final String TAG = "SplaySDK";

    /** The request code of the login screen (BaseFragment.updateViews uses it too). */
    public static final int REQUEST_LOGIN = 10024;

    /** callFunction codes. */
    public static final int FUNCTION_SDK_DIALOG = 1;
    public static final int FUNCTION_UPDATE_INFO = 2;
    public static final int FUNCTION_KOL = 3;
    public static final int FUNCTION_ACCOUNT_INFO = 4;
    public static final int FUNCTION_WEB_PAGE = 5;
    public static final int FUNCTION_FACEBOOK_INVITE = 6;
    public static final int FUNCTION_FACEBOOK_SHARE = 7;

    /**
     * Name under which onTrackingInfo stores the encrypted tracking data.
     */
    private static final String KEY_TRACKING_DATA = "KEY_TRACKING_DATA";

    /**
     * Created lazily by getInstance; the one instance keeps the activity, the configuration and
     * the floating button across all calls.
     */
    private static SplaySDK instance;

    /**
     * The activity of the latest public call. The preference helper, the screens started and the
     * asynchronous callbacks all use it, so a callback that arrives later uses whichever activity
     * called last.
     */
    private Activity context;
    /**
     * Null until the remote configuration arrives with status true; a login before then passes
     * null login methods.
     */
    private SplayConfig configuration;
    /**
     * The overlay shown after login, or null; only showFloatButton sets it and removeFloatButton
     * clears it.
     */
    private FloatButton floatButton;

    /**
     * Synchronized so two threads asking at once get the same instance.
     */
    public static synchronized SplaySDK getInstance() {
        if (instance == null) {
            instance = new SplaySDK();
        }
        return instance;
    }

    private SplayPrefHelper pref() {
        return SplayPrefHelper.Companion.getInstance(context);
    }

    private SplayNetworkHelper network() {
        return SplayNetworkHelper.Companion.getInstance();
    }

    /**
     * The context is set before pref() because the preference helper is fetched for it. Init
     * succeeds only in the remote configuration callback, and onInitResult(true) is reported
     * without waiting for the app configuration or tracking requests started there.
     */
    public void initSDK(Activity context, SDKParams params) {
        this.context = context;
        SplayPrefHelper pref = pref();
        String apiKey = params.getString("SPLAY_API_KEY");
        String sandboxApiKey = params.getString("SPLAY_SANDBOX_API_KEY");
        pref.setPackageName(context.getPackageName());
        network().init(context, apiKey, sandboxApiKey);
        AnalyticsHelper.INSTANCE.prepareAnalytics(context);
        // Activity results that U8 receives go to the Facebook callback manager, which the invite
        // and share dialogs need in order to finish.
        U8SDK.getInstance().setActivityCallback(this::onActivityResult);

        String appsFlyerKey = params.getString("SPLAY_APPSFLYER_KEY");
        // AppsFlyer starts only with a non-empty key, and its id is then stored in the
        // preferences.
        if (!TextUtils.isEmpty(appsFlyerKey)) {
            AppsFlyerLib.getInstance().init(appsFlyerKey, new SplayGameSDKAttributionListener(), context.getApplicationContext());
            AppsFlyerLib.getInstance().start(context.getApplicationContext());
            pref.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        }

        // A network error fails init with the error's message, written as the text null when the
        // error has none.
        network().getRemoteConfiguration(response -> {
            // A reply without status true fails init with the server's message, and configuration
            // stays unset.
            if (!response.optBoolean("status")) {
                U8SDK.getInstance().onInitResult(false, response.optString("message"));
                return;
            }
            // The service id stored here is the one requestConfigApp asks for just below.
            configuration = SplayConfig.Companion.parseConfiguration(response, context);
            pref.setServiceId(configuration.getServiceId());
            pref.setClientIp(configuration.getClientIp());
            pref.setEnableLogging(configuration.isShowLog());
            network().requestConfigApp(configuration.getServiceId(),
                    config -> SplayHelper.Companion.parseJsonGetConfig(context, config),
                    error -> LogUtil.e("requestConfigApp " + error));
            // The tracking request carries the partners that the configuration named.
            if (!TextUtils.isEmpty(pref.getTracking_partners())) {
                network().trackingInfo(context, this::onTrackingInfo, error -> LogUtil.e("trackingInfo " + error));
            }
            U8SDK.getInstance().onInitResult(true, "");
        }, error -> U8SDK.getInstance().onInitResult(false, String.valueOf(error.getMessage())));
    }

    /** Keeps the partners (encrypted) for sendEventThinkingData and starts ThinkingData with theirs. */
    private void onTrackingInfo(JSONObject response) {
        // The data object is kept when the reply has one, otherwise the whole reply; for example
        // {status:true,data:{...}} keeps only the inner object.
        JSONObject data = response.optJSONObject("data");
        String trackingData = (data != null ? data : response).toString();
        // Stored before parsing, so the data is kept even when the ThinkingData fields can't be
        // read.
        Utils.Companion.encrypt(KEY_TRACKING_DATA, trackingData, context);
        try {
            String appId = SplayHelper.Companion.parseThinkingDataFromDataServer(trackingData, "app_id");
            String serverUrl = SplayHelper.Companion.parseThinkingDataFromDataServer(trackingData, "server_url");
            // ThinkingData starts only when an app id is found; a parse failure is logged and
            // leaves it unstarted.
            if (!TextUtils.isEmpty(appId)) TDAnalytics.init(context.getApplicationContext(), appId, serverUrl);
        } catch (JSONException e) {
            LogUtil.e("onTrackingInfo " + e.getMessage());
        }
    }

    /**
     * Opens the login screen; the result reaches U8 through onLoginSuccess, not through the
     * activity result.
     */
    public void login(Activity context) {
        this.context = context;
        // The login screen, or the one a language switch restarts, tells of its login when it ends.
        AuthenActivity.loginListener = this::onLoginSuccess;
        // The intent has no EXTRA_SCREEN, so AuthenActivity shows its login screen.
        Intent intent = new Intent(context, AuthenActivity.class);
        intent.putStringArrayListExtra(AuthenActivity.EXTRA_LOGIN_METHODS,
                configuration == null ? null : configuration.getLoginMethods());
        // Any result U8 hands back, including this one, goes to SplayGameSDK through
        // onActivityResult.
        context.startActivityForResult(intent, REQUEST_LOGIN);
    }

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        SplayGameSDK.Companion.onActivityResult(requestCode, resultCode, data);
    }

    private void onLoginSuccess() {
        SplayPrefHelper pref = pref();
        // U8 is told first, from the session the login screen stored; the button and the update
        // check follow.
        U8SDK.getInstance().onLoginResult(pref.getUserId(), pref.getUserName(), pref.getAccessToken());
        // FloatButton adds an overlay window, which throws without the overlay permission.
        if (pref.getIngameButton() && Settings.canDrawOverlays(context)) {
            showFloatButton();
        }
        // An account that must update its info gets the update-info dialog instead of the banner.
        network().getUserInfoUpdate(TAG, response -> {
            JSONObject data = response.optJSONObject("data");
            // force_update is stored as 0 when the reply has no data object, even when the status
            // failed.
            pref.setForce_update(data == null ? 0 : data.optInt("force_update"));
            if (response.optBoolean("status") && data != null && data.optInt("is_update") == 1) {
                context.startActivity(AuthenActivity.Companion.screenIntent(context, AuthenActivity.SCREEN_UPDATE_INFO));
            } else {
                // Reached for a failed status, a missing data object or an is_update other than 1;
                // a request error shows the same popup, so every login ends with either the update
                // dialog or this popup.
                Utils.Companion.showPopupWhenLoginSuccess(context);
            }
        }, error -> Utils.Companion.showPopupWhenLoginSuccess(context));
    }

    private void showFloatButton() {
        // Removing first keeps a single overlay when a login succeeds again without a logout.
        removeFloatButton();
        floatButton = new FloatButton(context);
        // A tap goes through openSdkDialog, the same path as callFunction's FUNCTION_SDK_DIALOG.
        floatButton.setOnChatheadClickListener(button -> openSdkDialog("frag_show_ingame_button"));
    }

    private void removeFloatButton() {
        // Does nothing when no button is shown, so logout and exit can call it unconditionally.
        if (floatButton != null) {
            floatButton.cleanResources();
            floatButton = null;
        }
    }

    private void openSdkDialog(String type) {
        Intent intent = AuthenActivity.Companion.screenIntent(context, AuthenActivity.SCREEN_DIALOG_SDK);
        // The type reaches DialogSdkFragment as one of its arguments, because AuthenActivity
        // passes all intent extras on.
        intent.putExtra("type_dialog_frag", type);
        context.startActivity(intent);
    }

    public void logout(Activity context) {
        this.context = context;
        SplayPrefHelper pref = pref();
        // The user id is read before pref.clear() wipes it. The server's answer is only logged,
        // and the local session ends without waiting for it.
        network().logout(pref.getUserId(), response -> LogUtil.d("logout " + response),
                error -> LogUtil.e("logout " + error));
        pref.clear();
        removeFloatButton();
        U8SDK.getInstance().onLogout();
    }

    public void submitExtendData(Activity context, UserExtraData data) {
        this.context = context;
        SplayPrefHelper pref = pref();
        pref.setRoleID(data.getRoleID());
        pref.setRoleName(data.getRoleName());
        pref.setServerID(data.getServerID());
        Map<String, Object> values = new HashMap<>();
        values.put("roleId", data.getRoleID());
        values.put("roleName", data.getRoleName());
        values.put("serverId", data.getServerID());
        // For example TYPE_LEVEL_UP sends level_up with roleId, roleName and serverId; the reply
        // is only logged.
        network().sendDataToVTCServer(eventName(data.getDataType()),
                response -> LogUtil.d("submitExtendData " + response),
                error -> LogUtil.e("submitExtendData " + error), false, values);
    }

    /**
     * Maps the U8 data type to an event name; any type not listed becomes role_data.
     */
    private static String eventName(int dataType) {
        switch (dataType) {
            case UserExtraData.TYPE_SELECT_SERVER:
                return "select_server";
            case UserExtraData.TYPE_CREATE_ROLE:
                return "create_role";
            case UserExtraData.TYPE_ENTER_GAME:
                return "enter_game";
            case UserExtraData.TYPE_LEVEL_UP:
                return "level_up";
            case UserExtraData.TYPE_EXIT_GAME:
                return "exit_game";
            default:
                return "role_data";
        }
    }

    /**
     * Unlike the other entries this leaves the stored context alone. It removes the overlay,
     * finishes the activity it was given and tells U8 nothing.
     */
    public void exit(Activity context) {
        removeFloatButton();
        context.finish();
    }

    /**
     * params is the dialog type for FUNCTION_SDK_DIALOG, the page link for FUNCTION_WEB_PAGE and
     * the shared link for FUNCTION_FACEBOOK_SHARE; the other functions ignore it. An unknown code
     * is only logged.
     */
    public void callFunction(Activity context, int function, String params) {
        this.context = context;
        switch (function) {
            case FUNCTION_SDK_DIALOG:
                openSdkDialog(params);
                break;
            case FUNCTION_UPDATE_INFO:
                context.startActivity(AuthenActivity.Companion.screenIntent(context, AuthenActivity.SCREEN_UPDATE_INFO));
                break;
            case FUNCTION_KOL:
                context.startActivity(AuthenActivity.Companion.screenIntent(context, AuthenActivity.SCREEN_KOL));
                break;
            case FUNCTION_ACCOUNT_INFO:
                showAccountInfo();
                break;
            case FUNCTION_WEB_PAGE:
                context.startActivity(AuthenActivity.Companion.screenIntent(context, AuthenActivity.SCREEN_WEB)
                        .putExtra("link", params));
                break;
            case FUNCTION_FACEBOOK_INVITE:
                SplayGameSDK.Companion.inviteFacebook(context, new FacebookResultLog("invite"));
                break;
            case FUNCTION_FACEBOOK_SHARE:
                SplayGameSDK.Companion.shareFacebook(context, params, new FacebookResultLog("share"));
                break;
            default:
                LogUtil.e("callFunction: unknown function " + function);
        }
    }

    /** Logs how a Facebook invite or share ended: U8 has no result for either. */
    private static final class FacebookResultLog implements OnInviteFacebookListener, OnPostFacebookListener {
        private final String action;

        /**
         * action only labels the log lines, as in "facebook invite failed" followed by the
         * message.
         */
        FacebookResultLog(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(String message) {
            LogUtil.d("facebook " + action + " " + message);
        }

        @Override
        public void onError(String message) {
            LogUtil.e("facebook " + action + " failed " + message);
        }
    }

    /**
     * A guest sees its account info; an account with neither e-mail nor mobile is asked to add one.
     */
    private void showAccountInfo() {
        SplayPrefHelper pref = pref();
        // Account type 1 is the guest case: its name and id go to the guest screen without a
        // server call.
        if (pref.getAccountType() == 1) {
            context.startActivity(AuthenActivity.Companion.screenIntent(context, AuthenActivity.SCREEN_GUEST_INFO)
                    .putExtra("com.valraren.gamesdk.user_name", pref.getUserName())
                    .putExtra("com.valraren.gamesdk.user_id", pref.getUserId()));
            return;
        }
        network().getUserInfo(TAG, pref.getAccessToken(), response -> {
            JSONObject data = response.optJSONObject("data");
            // A reply without a data object changes nothing and shows nothing.
            if (data == null) return;
            // optString stores an empty string for a missing field, so an account lacking both
            // fields ends on the missing-info screen, and one with either field shows nothing.
            pref.setEmail(data.optString("email"));
            pref.setMobile(data.optString("mobile"));
            if (TextUtils.isEmpty(pref.getEmail()) && TextUtils.isEmpty(pref.getMobile())) {
                context.startActivity(AuthenActivity.Companion.screenIntent(context, AuthenActivity.SCREEN_MISSING_INFO));
            }
        }, error -> LogUtil.e("getUserInfo " + error));
    }
}
