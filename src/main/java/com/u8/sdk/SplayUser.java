/*
 * Implements IUser by passing the account calls (login, logout, switch login, extra data, exit and
 * custom functions) to the SplaySDK singleton, together with the Activity held here. The
 * constructor initialises SplaySDK with the parameters read from U8SDK. Capability checks return
 * false, plugin details and values return null, and the anti-addiction and real-name calls do
 * nothing.
 */
package com.u8.sdk;

import android.app.Activity;

public class SplayUser implements IUser {

    private Activity context;

    /**
     * SplaySDK is initialised here with U8SDK's current params, so those params must already be
     * loaded when this object is built.
     */
    public SplayUser(Activity context) {
        this.context = context;
        SplaySDK.getInstance().initSDK(context,U8SDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }

    @Override
    public void loginCustom(String customParams) {
        // customParams is ignored; login uses only the stored Activity.
        SplaySDK.getInstance().login(context);
    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void switchLogin() {
        // Switching login makes the same SplaySDK logout call as logout().
        SplaySDK.getInstance().logout(context);
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        SplaySDK.getInstance().submitExtendData(context,data);
    }

    @Override
    public void logout() {
        SplaySDK.getInstance().logout(context);
    }

    @Override
    public void exit() {
        SplaySDK.getInstance().exit(context);
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public boolean isFunctionSupported(int function) {
        return false;
    }

    @Override
    public void callFunction(int function, String params) {
        SplaySDK.getInstance().callFunction(context,function,params);
    }

    @Override
    public String getPluginDetails() {
        return null;
    }

    @Override
    public String getValue(String key) {
        return null;
    }

}
