/*
 * Application start-up: registers itself, a fresh GameContext and the server client in
 * ConfigManager before any activity runs, notes whether the ADM class is present, and keeps
 * isNetworkAlive current from connectivity broadcasts. Other classes read these statics and
 * registrations rather than asking Android themselves.
 */
package com.belratix.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;

public class RootAppBase extends Application {

    public static boolean isNetworkAlive;
    public static boolean isADMAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigManager.instance().setValue("AppBase", this);
        ConfigManager.instance().setValue("GameContext", new GameContext());
        ConfigManager.instance().setValue("StormApi", new StormApiBase(getString(R.string.storm_api_url)));
        try {
            // Only checks that the class can be loaded; isADMAvailable is false where the device
            // lacks the Amazon messaging library.
            Class.forName("com.amazon.device.messaging.ADM");
            isADMAvailable = true;
        } catch (ClassNotFoundException exception) {
            isADMAvailable = false;
        }
        updateNetworkState();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkState();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void updateNetworkState() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, a null NetworkInfo, counts as not alive.
        isNetworkAlive = network != null && network.isConnected();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, so the runnable runs on a later main-loop turn even when called from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Activity currentActivity() {
        return CallCenter.getGameActivity();
    }
}
