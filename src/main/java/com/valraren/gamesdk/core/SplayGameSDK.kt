/*
 * Wraps Facebook invite and share for the SDK. Each call initializes the Facebook SDK if needed
 * and registers its callback on one shared CallbackManager. SplaySDK forwards the host's activity
 * results to onActivityResult, which lets those callbacks fire.
 */
package com.valraren.gamesdk.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.valraren.gamesdk.callback.OnInviteFacebookListener
import com.valraren.gamesdk.callback.OnPostFacebookListener

/**
 * The SDK's Facebook invite and share. Both go through one CallbackManager, which the host's
 * activity results are handed to.
 */
class SplayGameSDK {
    companion object {
        const val TAG = "SplayGameSDK"

        /**
         * Null until the first invite or share, so activity results handed on before then are
         * dropped.
         */
        var mFbCallBackManager: CallbackManager? = null

        private fun callbackManager(activity: Activity): CallbackManager {
            // The app id comes from the manifest's com.facebook.sdk.ApplicationId meta-data.
            @Suppress("DEPRECATION")
            if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(activity.applicationContext)
            // Created once and reused, so the manager that receives activity results is the one
            // every dialog registered with.
            if (mFbCallBackManager == null) mFbCallBackManager = CallbackManager.Factory.create()
            return mFbCallBackManager!!
        }

        /** Logs in to Facebook, then shows the game request dialog to friends who don't play. */
        fun inviteFacebook(activity: Activity, listener: OnInviteFacebookListener?) {
            val manager = callbackManager(activity)
            // The callback is registered on every invite, before logging in, so it is in place
            // when the login result returns.
            LoginManager.getInstance().registerCallback(manager, SplayGameSDKInviteFacebookCallback(activity, listener))
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
        }

        /** Shares link on the player's Facebook timeline. */
        fun shareFacebook(activity: Activity, link: String, listener: OnPostFacebookListener?) {
            val manager = callbackManager(activity)
            val shareDialog = ShareDialog(activity)
            shareDialog.registerCallback(manager, SplayGameSDKPostFacebookCallback(listener))
            // link is parsed as given; the listener hears of the result only if the activity
            // result is forwarded.
            shareDialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build())
        }

        /** Hands an activity result to Facebook's dialogs. */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            mFbCallBackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
