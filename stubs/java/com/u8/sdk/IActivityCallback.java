/*
 * Stand-in for the U8 host's activity-result hook: the game activity forwards its results through
 * U8SDK.onActivityResult to the plug-ins that registered one.
 */
package com.u8.sdk;

import android.content.Intent;

public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
