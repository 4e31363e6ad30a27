/*
 * Drives the game loop and the game's stop and resume lifecycle. A GameControllerTimer thread
 * ticks at a set rate and posts each tick to the UI thread, where
 * GameController.instance().updateGameState receives the seconds since the previous tick. Named
 * GameLoopTimerSelector entries sit in a list, locked on itself, that callers add to, invalidate
 * and fire by name. Screen and app events come in through gameStopped, gameResumed, screenOff and
 * screenOn, which keep isGameStopped and isScreenOff in step. They run gameDidStop or
 * gameDidResume to pause or resume the timer and to release or reload music, textures and
 * push-receiver state.
 */
package com.belratix.base.controllers;

import android.content.Context;
import android.os.PowerManager;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormApiBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ADMBaseReceiver;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.ImageLoader;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.TextureManager;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RootGameController {

    /**
     * Ticks per second while active; 1000/30 truncates to a 33 ms cycle.
     */
    public static final float NORMAL_UPDATE_RATE = 30.0f;
    /**
     * Gives a 166 ms cycle, since 1000/6 = 166.67 is truncated.
     */
    public static final float BACKGROUND_UPDATE_RATE = 6.0f;
    /**holds all the different events and their update rates*/
    public List<GameLoopTimerSelector> timedSelectors = new LinkedList<GameLoopTimerSelector>();

    protected GameControllerTimer timer;
    protected boolean isGameStopped;
    protected boolean isScreenOff;
    /**
     * Set on the first real stop and never cleared, so gameDidResume reloads the playlist only if
     * the game has been stopped at least once.
     */
    private boolean gameStoppedBefore;


    /**
     * Rate in effect before the last setUpdateRate call; 0 until the first call.
     */
    private float previousUpdateRate;

    protected float currentZoomMinRatio;
    public static boolean firstPre = true;
    public static boolean firstPost = true;

    /**
     * Sleeps until lastUpdateTime plus updateCycle, then posts a tick to the UI thread; while
     * paused it blocks on its own monitor until resumeUpdate notifies it.
     */
    public static class GameControllerTimer extends Thread {
        long updateCycle = 0;
        long lastUpdateTime = 0;
        private boolean isPaused = false;
        private boolean isStopped = false;

        @Override
        public void run() {
            this.setName("GCT-" + GameContext.instance().userInfo.id);
            while(!isStopped) {
                // The inner while re-checks the flag after each wake, so a wake while still paused
                // goes back to waiting.
                if(isPaused) {
                    synchronized(this) {
                        try {
                            while(isPaused) this.wait();
                        } catch(InterruptedException exception) {
                            // do nothing
                        }
                    }
                }
                // lastUpdateTime starts at 0, so on the first pass sleepTime is negative and the
                // first tick runs at once; after that a tick at t with a 33 ms cycle makes the
                // next one due at t+33.
                long nextUpdateTime = lastUpdateTime + updateCycle;
                long sleepTime = nextUpdateTime - System.currentTimeMillis();
                if(sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch(InterruptedException exception) {
                        // do nothing
                    }
                }
                // Both times are copied into finals so the posted Runnable keeps this tick's
                // values after lastUpdateTime moves on; ticks at 1000 ms and 1033 ms pass 0.033
                // seconds.
                final long currentTime = System.currentTimeMillis();
                final long previousTime = lastUpdateTime;
                RootAppBase.runOnUiThread(new Runnable() {
                    public void run() {
                        final double timePassed = (currentTime - previousTime) / 1000.0;
                        GameController.instance().updateGameState(timePassed);
                    }
                });
                lastUpdateTime = currentTime;
            }
        }

        /**
         * Update the update rate of the game loop.
         * @param timesPerSecond number of times the game loop will be performed in a second
         */
        void setUpdateRate(float timesPerSecond) {
            // Whole milliseconds: 30 gives 33 and 6 gives 166; a rate above 1000 gives 0, so the
            // loop never sleeps.
            updateCycle = (long)(1000.0f / timesPerSecond);
        }

        float getUpdateRate() {
            // Computed from the truncated cycle, so it can differ from the rate that was set: 30
            // comes back as 1000/33, about 30.3.
            return (1000.0f / updateCycle);
        }

        void pauseUpdate() {
            // Checked only at the top of the next loop pass; a pass already past that check still
            // posts its tick.
            isPaused = true;
        }

        void resumeUpdate() {
            // Notifies only when actually paused, holding the same monitor that run waits on.
            if(isPaused) {
                isPaused = false;
                synchronized(this) {
                    notify();
                }
            }
        }
    }

    /**
     * Calls the overridable setupGameLoopTimer hook while timer is still null, so an override must
     * not use timer; the game then starts as stopped, with the screen state read from
     * PowerManager.
     */
    protected RootGameController() {
        setupGameLoopTimer();
        timer = null;
        this.isGameStopped = true;
        PowerManager pm = (PowerManager) ((RootAppBase) ConfigManager.instance().getValue("AppBase")).getSystemService(Context.POWER_SERVICE);
        this.isScreenOff = !pm.isScreenOn();
        timer = new GameControllerTimer();
        //startup the game first as active
        timer.setUpdateRate(NORMAL_UPDATE_RATE);
    }

    /**
     * With uniqueInstance false, the first entry with the same name is replaced in place and
     * nothing is appended; with true the selector is always appended, so same-named entries can
     * coexist. A null selector is ignored.
     */
    public void addGameLoopTimerSelector(GameLoopTimerSelector gameLoopTimerSelector, boolean uniqueInstance) {
        if (gameLoopTimerSelector == null) {
            return;
        }
        synchronized (timedSelectors) {
            if (!uniqueInstance) {
                for (ListIterator<GameLoopTimerSelector> iterator = timedSelectors.listIterator(); iterator.hasNext();) {
                    GameLoopTimerSelector loopTimerSelector = iterator.next();
                    if (loopTimerSelector.name.equals(gameLoopTimerSelector.name)) {
                        iterator.set(gameLoopTimerSelector);
                        return;
                    }
                }
            }
            timedSelectors.add(gameLoopTimerSelector);
        }
    }

    public void addGameLoopTimerSelector(GameLoopTimerSelector gameLoopTimerSelector) {
        addGameLoopTimerSelector(gameLoopTimerSelector, false);
    }

    /**
     * Marks every same-named entry invalid rather than removing it, so the entry stays in the list
     * and name lookups still find it.
     */
    public void removeGameLoopTimerSelector(String timerName) {
        synchronized (timedSelectors) {
            for (GameLoopTimerSelector loopTimerSelector : timedSelectors) {
                if (loopTimerSelector.name.equals(timerName)) {
                    loopTimerSelector.isValid = false;
                }
            }
        }
    }

    /**
     * Returns the first entry with that name, valid or not, or null if none matches.
     */
    protected GameLoopTimerSelector getGameLoopTimedSelector(String targetName) {
        synchronized (timedSelectors) {
            for (GameLoopTimerSelector loopTimerSelector : timedSelectors) {
                if (loopTimerSelector.name.equals(targetName)) {
                    return loopTimerSelector;
                }
            }
        }
        return null;
    }

    /**
     * Also true for an entry that removeGameLoopTimerSelector has already invalidated.
     */
    public boolean isInGameLoopTimedSelector(String targetName) {
        if (getGameLoopTimedSelector(targetName) != null)
                return true;

        return false;
    }

    /**
     * Fires only when the first match is valid; a later valid entry with the same name is not
     * tried.
     */
    public void fireGameLoopTimedSelector(String targetName) {
        GameLoopTimerSelector loopTimerSelector = getGameLoopTimedSelector(targetName);
        if (loopTimerSelector != null && loopTimerSelector.isValid)
            loopTimerSelector.fire();
    }

    /**
     * Stores the current rate first so that setUpdateRateToPreviousRate can return to it.
     */
    public void setUpdateRate(float rate) {
        this.previousUpdateRate = this.timer.getUpdateRate();
        this.timer.setUpdateRate(rate);
    }

    public void setUpdateRateToPreviousRate() {
        // Zero means setUpdateRate was never called, so the normal rate is used.
        if (previousUpdateRate == 0) {
            previousUpdateRate = NORMAL_UPDATE_RATE;
        }
        // Goes through setUpdateRate, which stores the current rate as previous, so repeated calls
        // swap: after switching from 30 to 6, one call restores about 30.3 and makes 6 the
        // previous rate.
        setUpdateRate(previousUpdateRate);
    }

    public void updateGameState(double secondsPassed) {
    }

    public void performTimedOutAdRequest() {
        StormApiBase stormApi = (StormApiBase)ConfigManager.instance().getValue("StormApi");
        stormApi.getAds(null);
    }

    public void setupGameLoopTimer() {
    }

    /**
     * Pauses the timer first so no further ticks are posted during teardown; the playlist is saved
     * before music resources are released.
     */
    protected void gameDidStop() {
        this.timer.pauseUpdate();
        MusicController.instance().savePlaylistToDisk();
        MusicController.instance().releaseResource();
        this.flushPendingStateChanges();

        // Clear image loader queue.
        ImageLoader.instance().clearTasks();

        // Clear all popup dialogs
        ViewUtil.popAllOverlays();

        // notify push receivers
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        C2DMBaseReceiver.gameStopped(app.getApplicationContext());
        ADMBaseReceiver.gameStopped(app.getApplicationContext());

        GameController.instance().flushPendingStateChanges();

        // Send pending model changes to the server.
        RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");
        // This check comes after both flushes, so it sees the state they leave.
        if (gameContext.hasChangeEvents()) {
            StormApiBase stormApi = (StormApiBase)ConfigManager.instance().getValue("StormApi");
            stormApi.applyChanges(null);
        }

        TextureManager.instance.releaseResource();

        // Manually dispose image cache.
        S8Bitmap.clearBitmapCache();
        // Request GC.
        System.gc();
    }

    public void flushPendingStateChanges() {
    }

    /**
     * Only the first call after a resume acts; the flags are set before gameDidStop runs.
     */
    public void gameStopped() {
        if (!this.isGameStopped) {
            isGameStopped = true;
            gameStoppedBefore = true;
            gameDidStop();
        }
    }

    protected void gameDidResume() {
        // False on the first resume after construction, because isGameStopped starts true but only
        // gameStopped sets gameStoppedBefore.
        if (this.gameStoppedBefore) {
            MusicController.instance().loadPlaylistFromDisk();
        }
        // Passing true appends a new entry on every resume without replacing an earlier one of the
        // same name.
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("MusicController.checkAudioStatus()", new Runnable() {
            public void run() {
                MusicController.instance().checkAudioStatus();
            }
        }, 0.0, 1.0, true));

        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        C2DMBaseReceiver.gameStarted(app.getApplicationContext());
        ADMBaseReceiver.gameStarted(app.getApplicationContext());
        // Shows the connection error dialog only when the network is down and no such dialog is
        // already showing.
        if (!RootAppBase.isNetworkAlive && !ViewUtil.isConnectionErrorShowing()) {
            ConnectionErrorDialogView.getView(app.currentActivity(), "").show();
        }

        // start update timer
        timer.resumeUpdate();

        // Reset and recheck IAP support.
        StoreManager.instance().resetIAPSupported();
        StoreManager.instance().isIAPSupported();
    }

    /**
     * Clears isGameStopped even while the screen is off but skips the resume; screenIsOn later
     * sees the cleared flag and resumes then.
     */
    public void gameResumed() {
        if (this.isGameStopped) {
            this.isGameStopped = false;
            if (!isScreenOff()) {
                gameDidResume();
            }
        }
    }

    protected void openGLDidResume() {
    }

    public boolean isGameStopped() {
        return this.isGameStopped;
    }

    public boolean isScreenOff() {
        return this.isScreenOff;
    }

    public void screenOff() {
        if (!this.isScreenOff) {
            this.isScreenOff = true;
            screenIsOff();
        }
    }

    /**
     * Screen-off goes through gameStopped, so it sets isGameStopped and tears down like any other
     * stop.
     */
    protected void screenIsOff() {
        gameStopped();
    }

    public void screenOn() {
        if (this.isScreenOff) {
            this.isScreenOff = false;
            screenIsOn();
        }
    }
    protected void screenIsOn() {
        // Resumes if the flag was already cleared or the game activity is active; e.g. screen off
        // stops the game, gameResumed then clears the flag without resuming, and screen on runs
        // gameDidResume here.
        if (!this.isGameStopped || CallCenter.getGameActivity().isActive()) {
            this.isGameStopped = false;
            gameDidResume();
        }
    }


    public static void initiateMusic() {
        MusicController.instance().loadPlaylistFromDisk();
    }

    public boolean checkFeature(String featureName) {
        return checkFeature(featureName, false);
    }
    /**
     * Every feature is reported available here, and feedback is ignored.
     */
    public boolean checkFeature(String featureName, boolean feedback) {
        //by default all features are available
        return true;
    }

    public void setCurrentZoomMinRatio(float zoomRatio) {
        currentZoomMinRatio = zoomRatio;
        // Also applies the ratio to the current scene at once.
        DriveEngine.currentScene.setZoomMinByRatio(zoomRatio);
    }

    public void resetCurrentZoomMinRatio() {
        RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");
        // Restores only the field from the game context; the scene's zoom minimum is left as it
        // was.
        currentZoomMinRatio = gameContext.getZoomMinRatio();
    }

    public void mainDialogButtonClicked() {
    }

}
