/*
 * Sets up the application process on top of SplayApplication. It installs MultiDex by reflection,
 * then passes attach, configuration and create events on to U8SDK. On create it initialises NoHttp
 * networking before U8SDK, sets a static flag in an Apollo voice class by reflection, and reads a
 * numeric logic channel from manifest metadata.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.higame.nohttp.NoHttp;
import com.u8.sdk.utils.LogUtil;
import com.valraren.gamesdk.SplayApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class U8Application extends SplayApplication {
    @Override
    public void attachBaseContext(Context base) {

        // MultiDex is installed by reflection before super.attachBaseContext, so the app compiles
        // without either MultiDex library. Each library is tried on its own; a failure is logged
        // and startup continues.
        try {
            Class<?> aClass = Class.forName("android.support.multidex.MultiDex");
            Method method = aClass.getMethod("install", Context.class);
            method.invoke(null, base);
        } catch (Exception ex) {
            LogUtil.e("NoClassFoundException MultiDex:" + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            Class<?> androidxClass = Class.forName("androidx.multidex.MultiDex");
            Method androidxMethod = androidxClass.getMethod("install", Context.class);
            androidxMethod.invoke(null, base);
        } catch (Exception ex) {
            LogUtil.e("NoClassFoundException MultiDex:" + ex.getMessage());
            ex.printStackTrace();
        }


        // The base context is attached only after both MultiDex attempts, and U8SDK is notified
        // after that.
        super.attachBaseContext(base);
        U8SDK.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        com.higame.nohttp.Logger.setDebug(false);// 关闭NoHttp调试模式。
        com.higame.nohttp.Logger.setTag("HiGameSDK Network");// 设置NoHttp打印Log的TAG。
        // NoHttp is initialised before U8SDK.onAppCreate, so networking is ready when U8SDK
        // starts.
        NoHttp.initialize(this);
        U8SDK.getInstance().onAppCreate(this);

        try {
            // The field is set with a null target, so it is written as a static field. If the
            // class or field is missing, the trace is printed and startup goes on.
            Class<?> deviceMgrClass = Class.forName("com.gcloudsdk.apollo.ApolloVoiceDeviceMgr");
            Field field = deviceMgrClass.getDeclaredField("m_bFirstBluePermission");
            field.setAccessible(true);
            field.set(null, true);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        //init xy channel info
        String channelId = SDKTools.getMetaData(this, "xy_channel_id");
        // A null or empty value skips the channel. For example, "1024" sets logic channel 1024,
        // while "abc" throws NumberFormatException, which is caught and leaves the channel unset.
        if (channelId != null && !channelId.isEmpty()) {
            try {
                long id = Long.parseLong(channelId);
                U8SDK.getInstance().setLogicChannel(id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        // Logs the raw metadata value, even when parsing failed or the value was absent.
        LogUtil.d("[XunYou][Application] init channel xy_channel_id:"+channelId);
    }





}
