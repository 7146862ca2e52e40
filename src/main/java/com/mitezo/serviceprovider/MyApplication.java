/*
 * Application start-up: initializes Testin, the xUtils framework and JPush, with JPush debug
 * logging turned on.
 */
package com.mitezo.serviceprovider;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.testin.agent.TestinAgent;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "");
        x.Ext.init(this);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
