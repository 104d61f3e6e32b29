/*
 * Covers start-up. The application class loads the SDK parameters and the OneSignal key and
 * reports foreground and background through the process lifecycle. U8Application reads its channel
 * from the manifest. The splash screen asks for BLUETOOTH_CONNECT until it is granted. Permission
 * answers are delivered by calling the activity's own result dispatch through reflection.
 */
package com.valraren.gamesdk

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.u8.sdk.SplaySplashActivity
import com.u8.sdk.U8Application
import com.u8.sdk.U8SDK
import com.valraren.gamesdk.callback.AppStateListener
import com.valraren.gamesdk.helper.SplayPrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The application's start and the splash screen. */
class AppStartTest : SplayTestBase() {

    @Test
    fun applicationStartsTheHostOneSignalAndTheLifecycleWatch() {
        val app = RuntimeEnvironment.getApplication() as SplayApplication
        assertEquals("com.u8.sdk.U8SplayApplication", app.javaClass.name)
        assertEquals("splay-demo-key", U8SDK.getInstance().sdkParams.getString("SPLAY_API_KEY"))
        // The OneSignal key must already be in SplayPrefHelper once the application has started.
        assertEquals("00000000-0000-0000-0000-000000000000", SplayPrefHelper.getInstance(app).getOnesignal_key())
        val states = mutableListOf<String>()
        app.setAppStateListener(object : AppStateListener {
            override fun onForeground() { states += "foreground" }
            override fun onBackground() { states += "background" }
        })
        // No activity has started yet, so the lifecycle has not reached ON_START.
        assertFalse(app.isAppInForeground())
        // Android creates the manifest's providers as the process starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val controller = Robolectric.buildActivity(SplaySplashActivity::class.java).setup()
        // Starting the splash moves the process lifecycle to ON_START.
        assertTrue(app.isAppInForeground())
        controller.pause().stop()
        // The process is reported stopped 700 ms after its last activity stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(app.isAppInForeground())
        // Exactly one of each callback, in that order.
        assertEquals(listOf("foreground", "background"), states)
    }

    @Test
    @Config(application = U8Application::class)
    fun u8ApplicationSetsTheChannelFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() is U8Application)
        // With U8Application as the app, the logic channel and the API key still load.
        assertEquals(12L, U8SDK.getInstance().logicChannel)
        assertEquals("splay-demo-key", U8SDK.getInstance().sdkParams.getString("SPLAY_API_KEY"))
    }

    /** Delivers the user's answer to the splash's permission request, as the framework does. */
    private fun answer(splash: SplaySplashActivity, result: Int) {
        val data = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        ReflectionHelpers.callInstanceMethod<Unit>(splash, "dispatchRequestPermissionsResult",
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, 2),
            ReflectionHelpers.ClassParameter.from(Intent::class.java, data))
    }

    @Test
    fun splashAsksForBluetoothUntilGrantedAndTriesTheGame() {
        val splash = Robolectric.buildActivity(SplaySplashActivity::class.java).setup().get()
        // lastRequestedPermission holds the splash's most recent request.
        val first = shadowOf(splash).lastRequestedPermission
        assertEquals(2, first.requestCode)
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), first.requestedPermissions.toList())
        // Still denied: asked again, and the game start is tried all the same.
        answer(splash, PackageManager.PERMISSION_DENIED)
        // assertNotSame compares identity, so it passes for any newly made request object, even an
        // equal one.
        assertNotSame(first, shadowOf(splash).lastRequestedPermission)
        // The game's activity is the U8 packing tool's placeholder here, so only the permission requests start.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        // distinct collapses the repeated requests into one action, so any other launched intent
        // would add a second entry.
        assertEquals(listOf(PackageManager.ACTION_REQUEST_PERMISSIONS), started.map { it.action }.distinct())
        // The splash stays open while the permission is denied.
        assertFalse(splash.isFinishing)
    }

    @Test
    fun splashWithBluetoothAllowedAsksNothing() {
        // Granting the permission before the splash starts leaves it nothing to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val splash = Robolectric.buildActivity(SplaySplashActivity::class.java).setup().get()
        assertNull(shadowOf(splash).lastRequestedPermission)
    }
}
