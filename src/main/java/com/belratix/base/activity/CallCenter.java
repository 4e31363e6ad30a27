/*
 * Static holder of the GameActivity set in its onCreate; the getter gives null before any activity
 * has been created.
 */
package com.belratix.base.activity;

import com.belratix.app.activity.GameActivity;

public class CallCenter {

    private static GameActivity gameActivity;

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(GameActivity activity) {
        gameActivity = activity;
    }
}
