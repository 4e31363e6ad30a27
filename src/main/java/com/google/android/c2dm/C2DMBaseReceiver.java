/*
 * Static flag telling whether the game is started, set by gameStarted and cleared by gameStopped.
 */
package com.google.android.c2dm;

import android.content.Context;

/**
 * The project's C2DM receiver base: records whether the game is running.
 */
public class C2DMBaseReceiver {

    protected static boolean isGameStarted = false;

    /**
     * The context argument is not used.
     */
    public static void gameStarted(Context context) {
        isGameStarted = true;
    }

    public static void gameStopped(Context context) {
        isGameStarted = false;
    }
}
