/*
 * Stand-in for the U8 host's result listener: how the game hears what the user plug-in reported
 * through U8SDK.
 */
package com.u8.sdk;

public interface IU8SDKListener {

    void onInitResult(boolean success, String message);

    void onLoginResult(String userId, String userName, String token);

    void onLogout();
}
