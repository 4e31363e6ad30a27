/*
 * Hosts the game and ties Android's lifecycle to the shared GameController. Creation registers the
 * activity with CallCenter, makes the controller and starts its loop, starts music and messaging,
 * and listens for screen off and on. Resume and pause resume and stop the game, and destruction
 * drops the screen listener. isActive is true only between onResume and onPause.
 */
package com.belratix.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belratix.app.controllers.GameController;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.ADMBaseReceiver;

public class GameActivity extends Activity {

    private boolean isActive;

    /**
     * Only SCREEN_OFF and SCREEN_ON are registered, so any intent reaching the else branch is a
     * screen-on.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                GameController.instance().screenOff();
            } else {
                GameController.instance().screenOn();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so code that reaches the activity through CallCenter, such as
        // RootAppBase.currentActivity, finds it.
        CallCenter.setGameActivity(this);
        GameController.instance();
        RootGameController.initiateMusic();
        ADMBaseReceiver.registerADM(this);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        GameController.instance().gameResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        GameController.instance().gameStopped();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate, so a destroyed activity leaves no receiver
        // behind.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    public boolean isActive() {
        return isActive;
    }
}
