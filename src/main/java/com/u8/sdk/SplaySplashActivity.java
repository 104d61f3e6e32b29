/*
 * Shows a launch screen that switches the window to full screen and, on Android 12 and later, asks
 * for the BLUETOOTH_CONNECT permission before opening the game activity. On older versions the
 * game activity opens at once from onCreate. The game activity class is loaded by name, started,
 * and this screen then finishes. onRequestPermissionsResult opens the game activity whether the
 * permission was granted or denied.
 */
package com.u8.sdk;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SplaySplashActivity extends Activity {

    /**
     * Returns false when the device has no Bluetooth adapter, even if the permission is granted,
     * so onCreate then asks for the permission.
     */
    private boolean checkExistenceAndBtPermissions() {
        return getBluetoothAdapter(getBaseContext()) != null && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 18 the adapter comes from the BluetoothManager system service, and the result is
     * null if that service is missing. Older versions use the default adapter.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothAdapter bluetoothAdapter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                bluetoothAdapter = null;
            } else {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            return bluetoothAdapter;
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The class is looked up from the literal name by reflection. If lookup or launch throws, the
     * trace is printed and this screen stays open, because finish is skipped.
     */
    private void startGameActivity() {
        try {
            Class<?> cls = Class.forName("{U8SDK_Game_Activity}");
            startActivity(new Intent(this, cls));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing below KitKat. Each flag is read by name through SplashActivity's helpers, and
     * setSystemUiVisibility is called reflectively on the decor view. Only a NullPointerException
     * is caught here.
     */
    protected void hideVirtualButton() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.

            try {
                int layoutHideNavigation = (Integer) SplashActivity.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int layoutFullscreen = (Integer) SplashActivity.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int hideNavigation = (Integer) SplashActivity.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int fullscreen = (Integer) SplashActivity.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int immersiveSticky = (Integer) SplashActivity.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int layoutStable = (Integer) SplashActivity.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
                // The six flags are ORed together, so navigation and status bars are hidden and
                // come back only transiently on swipe.
                int flags = layoutHideNavigation | layoutFullscreen | hideNavigation | fullscreen | immersiveSticky | layoutStable;
                Object decorView = getWindow().getDecorView();
                Object[] args = new Object[]{flags};
                SplashActivity.invokeInstanceMethod(decorView, "setSystemUiVisibility", new Class[]{Integer.TYPE}, args);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 28 and later, content extends into the short-edge display cutout. The attributes
        // are set before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        hideVirtualButton();
        super.onCreate(savedInstanceState);

        // Request code 2 is not checked in onRequestPermissionsResult, so any result reaching that
        // method is handled the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!checkExistenceAndBtPermissions()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
            } else {
                startGameActivity();
            }
        } else {
            startGameActivity();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both branches start the game, so a denial does not block it. The length check guards
        // against an empty result array from a cancelled request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGameActivity();
        } else {
            startGameActivity();
        }
        // While the permission is still denied on Android 12 and later, it is requested again
        // here, unless the game has started and this screen is closing.
        if (!isFinishing() && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
        }
    }
}
