/*
 * Stand-in for the game's own activity as the U8 host runs it: it starts U8SDK with itself as the
 * listener (U8SDK loads the user plug-in), hands its activity results to U8SDK, and keeps and logs
 * what the plug-in reported, in order.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.u8.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends Activity implements IU8SDKListener {

    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        U8SDK.getInstance().init(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void report(String result) {
        LogUtil.d(result);
        results.add(result);
    }

    @Override
    public void onInitResult(boolean success, String message) {
        report("init " + (success ? "ok" : "failed: " + message));
    }

    @Override
    public void onLoginResult(String userId, String userName, String token) {
        report("login " + userId + " " + userName);
    }

    @Override
    public void onLogout() {
        report("logout");
    }
}
