package com.belratix.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belratix.app.controllers.GameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @After
    public void stopGame() {
        GameController.instance().gameStopped();
    }

    @Test
    public void startBringsUpTheControllerItsLoopAndResumesTheGame() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        GameController controller = GameController.instance();
        assertFalse(controller.isGameStopped());
        assertTrue(controller.isInGameLoopTimedSelector("MusicController.checkAudioStatus()"));
        final int[] ticks = {0};
        controller.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("tick", new Runnable() {
            public void run() {
                ticks[0]++;
            }
        }, 0.0, 0.0, true));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        controller.removeGameLoopTimerSelector("tick");
        assertTrue(ticks[0] > 0);
    }

    private static void screen(GameActivity activity, String action) {
        activity.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffStopsTheGameAndScreenOnResumesItOnlyWhenActiveOrRunning() {
        ActivityController<GameActivity> activity = Robolectric.buildActivity(GameActivity.class).setup();
        GameController controller = GameController.instance();
        screen(activity.get(), Intent.ACTION_SCREEN_OFF);
        assertTrue(controller.isGameStopped());
        screen(activity.get(), Intent.ACTION_SCREEN_ON);
        assertFalse(controller.isGameStopped());

        activity.pause();
        screen(activity.get(), Intent.ACTION_SCREEN_OFF);
        screen(activity.get(), Intent.ACTION_SCREEN_ON);
        assertTrue(controller.isGameStopped());

        // Resumed while the screen is off: marked running, and the screen coming on resumes it.
        screen(activity.get(), Intent.ACTION_SCREEN_OFF);
        controller.gameResumed();
        screen(activity.get(), Intent.ACTION_SCREEN_ON);
        assertFalse(controller.isGameStopped());
    }
}
