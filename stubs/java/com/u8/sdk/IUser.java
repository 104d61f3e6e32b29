/*
 * Stand-in for the U8 host's user-plugin interface (com.u8.sdk.IUser). The U8 framework that loads
 * this plug-in is not served anywhere; this holds exactly the methods SplayUser implements.
 */
package com.u8.sdk;

public interface IUser {

    boolean isSupportMethod(String method);

    void loginCustom(String customParams);

    void queryAntiAddiction();

    void realNameRegister();

    void switchLogin();

    void submitExtraData(UserExtraData data);

    void logout();

    void exit();

    boolean showAccountCenter();

    boolean isFunctionSupported(int function);

    void callFunction(int function, String params);

    String getPluginDetails();

    String getValue(String key);
}
