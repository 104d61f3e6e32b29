package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.higame.nohttp.NoHttp;
import com.valraren.gamesdk.SplayApplication;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class U8SplayApplication extends SplayApplication {
    /**
     * Any exception here, including a missing target class, is printed and application startup
     * continues.
     */
    public static void modifyMethod() {
        try {
            // Get the Class object of the class you want to create a dynamic proxy for
            Class<?> targetClass = Class.forName("com.gcloudsdk.apollo.ApolloVoiceDeviceMgr");

            // Create a proxy object using the target class
            Proxy.newProxyInstance(
                    targetClass.getClassLoader(),
                    new Class[]{targetClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Only getAudioDeviceConnectionState is answered, always with 0. Every
                            // other method on the proxy throws UnsupportedOperationException.
                            if (method.getName().equals("getAudioDeviceConnectionState")) {
                                // Modify the return value of getAudioDeviceConnectionState method
                                // by returning a constant value of 0 instead of the actual value
                                System.out.println("U8SDK modifyMethod " + method.getName() + " - return 0");
                                return 0;
                            } else {
                                // For other methods, throw an exception
                                throw new UnsupportedOperationException("Only getAudioDeviceConnectionState method is modified.");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void attachBaseContext(Context base) {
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
        NoHttp.initialize(this);

        U8SDK.getInstance().onAppCreate(this);

        // Runs after U8SDK.onAppCreate, once the NoHttp setup is done.
        modifyMethod();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
