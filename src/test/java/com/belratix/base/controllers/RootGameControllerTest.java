/*
 * Robolectric tests of the game controller together with the activity, server client, music,
 * store, dialogs and push handling. All tests share the one GameController and the app's
 * preferences, so stop() stops the game after each test. serve() points "StormApi" at a local HTTP
 * server that records each request as its path, a space and its body. The push helpers deliver an
 * ADM intent and run the service the receiver started.
 */
package com.belratix.base.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.*;
import android.content.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.device.messaging.ADM;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.*;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.*;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.dolphin.drive.DriveEngine;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RootGameControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GameController controller = GameController.instance();
    private final SharedPreferences music = app.getSharedPreferences("MusicController", 0);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    /**
     * An array so the lambdas can increment it; JUnit makes a new test instance, and so a fresh 0,
     * for each test.
     */
    private final int[] fired = {0};
    private HttpServer server;

    private void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the client's address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends no body, so the client's callbacks get an empty response.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Replaces the client RootAppBase registered, so every post in the test reaches this
        // server; the trailing slash makes each call name the path.
        ConfigManager.instance().setValue("StormApi", new StormApiBase("http://localhost:" + server.getAddress().getPort() + "/"));
    }

    @After
    public void stop() {
        controller.gameStopped();
        if (server != null) {
            server.stop(0);
        }
    }

    private static ActivityController<GameActivity> start() {
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GameLoopTimerSelector selector(String name, double delay, boolean repeats) {
        return GameLoopTimerSelector.timerSelector(name, () -> fired[0]++, delay, delay, repeats);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle();
    }

    /** Runs the service that the push receiver started, as the device would. */
    private void runPushService() {
        // Builds the service from the intent the receiver started and runs its start command.
        Service service = Robolectric.buildService(ADMBaseReceiver.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Idles the service's own looper, read from its mServiceLooper field, so the queued intent
        // is handled; the main looper then runs what that posted.
        shadowOf((Looper) getField(service, "mServiceLooper")).idle();
        idle();
    }

    /** Delivers a push message; returns the toasts it showed. */
    private int push(String alert, String type) {
        int toasts = ShadowToast.shownToastCount();
        idle();
        // Clears earlier started services, so runPushService picks up the one this push starts.
        shadowOf(app).clearStartedServices();
        broadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("alert", alert).putExtra("Type", type));
        runPushService();
        return ShadowToast.shownToastCount() - toasts;
    }

    @Test
    public void startResumesTheGameAndRunsItsLoopAtTheSetRate() throws Exception {
        start();
        assertFalse(controller.isGameStopped());
        // Delay and interval 0 make the selector due on every loop update.
        controller.addGameLoopTimerSelector(selector("tick", 0.0, true));
        Thread.sleep(300);
        idle();
        controller.removeGameLoopTimerSelector("tick");
        assertTrue(fired[0] > 0);
        // The test expects updateCycle 33 at the rate set on resume and 166 at
        // BACKGROUND_UPDATE_RATE, with setUpdateRateToPreviousRate bringing back 33.
        assertEquals(33, controller.timer.updateCycle);
        controller.setUpdateRate(RootGameController.BACKGROUND_UPDATE_RATE);
        assertEquals(166, controller.timer.updateCycle);
        controller.setUpdateRateToPreviousRate();
        assertEquals(33, controller.timer.updateCycle);
        // Holding the timer's monitor, the test pauses, waits until the timer thread is BLOCKED on
        // that monitor, and resumes before releasing it. The thread must then not be WAITING, so a
        // resume given before the thread could act on the pause is not lost.
        synchronized (controller.timer) {
            controller.timer.pauseUpdate();
            while (controller.timer.getState() != Thread.State.BLOCKED) Thread.sleep(1);
            controller.timer.resumeUpdate();
        }
        Thread.sleep(100);
        assertNotEquals(Thread.State.WAITING, controller.timer.getState());
    }

    @Test
    public void timedSelectorsAreReplacedAppendedRemovedAndFired() {
        GameLoopTimerSelector replacement = selector("a", 1.0, true);
        controller.addGameLoopTimerSelector(selector("a", 1.0, true));
        controller.addGameLoopTimerSelector(selector("b", 1.0, true));
        controller.addGameLoopTimerSelector(replacement);
        int size = controller.timedSelectors.size();
        // A second "a" takes the first one's place, second to last before "b", instead of being
        // appended.
        assertEquals(size - 2, controller.timedSelectors.indexOf(replacement));
        // With true, a same-named selector is appended, giving two "b" entries.
        controller.addGameLoopTimerSelector(selector("b", 1.0, true), true);
        assertEquals(size + 1, controller.timedSelectors.size());

        controller.removeGameLoopTimerSelector("a");
        assertTrue(controller.isInGameLoopTimedSelector("a"));
        controller.fireGameLoopTimedSelector("a");
        controller.fireGameLoopTimedSelector("b");
        // After these two fires the count is 1: the removed "a" no longer runs and only one "b"
        // does.
        assertEquals(1, fired[0]);
        controller.removeGameLoopTimerSelector("b");
        controller.addGameLoopTimerSelector(selector("once", 1.0, false));
        // "once" counts 1.0 down to 0.5 and then 0, fires on the second update and goes invalid;
        // the 1.0 update then prunes it without firing, so the count ends at 2.
        controller.updateGameState(0.5);
        assertFalse(controller.isInGameLoopTimedSelector("a"));
        controller.updateGameState(0.5);
        controller.updateGameState(1.0);
        assertEquals(2, fired[0]);
        assertFalse(controller.isInGameLoopTimedSelector("once"));
    }

    @Test
    public void stopPausesSavesDismissesAndSendsChangesOnce() throws Exception {
        serve();
        ActivityController<GameActivity> activity = start();
        ConnectionErrorDialogView.getView(activity.get(), "").show();
        RootGameContext gameContext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
        gameContext.addChangeEvent("a");
        gameContext.addChangeEvent("b");
        activity.pause();
        // The test expects the pause to pause the timer, save the playlist, dismiss the dialog and
        // post both queued events as one applyChanges body.
        assertTrue((Boolean) getField(controller.timer, "isPaused"));
        assertEquals("silence", music.getString("playlist", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/applyChanges [\"a\",\"b\"]", requests.poll(5, TimeUnit.SECONDS));

        gameContext.addChangeEvent("c");
        // Stopping a game that is already stopped must post nothing, even with event "c" pending.
        controller.gameStopped();
        assertNull(requests.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void resumeReloadsMusicShowsConnectionErrorOnceAndAsksTheStoreAgain() throws Exception {
        ActivityController<GameActivity> activity = start();
        activity.pause();
        // Saved while paused, so the resume must read this playlist and track 1 back from disk.
        music.edit().putString("playlist", "silence,silence").putInt("currentTrack", 1).commit();
        // With no active network and the connectivity broadcast delivered,
        // RootAppBase.isNetworkAlive turns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ComponentName billing = new ComponentName("com.android.vending", "Billing");
        // Makes a service answer the billing bind action, so asking the store again must now give
        // true.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));

        activity.resume();
        // A second resume path: the checks below expect one running timer, one connection error
        // dialog and one music check selector despite both.
        controller.gameDidResume();
        assertFalse((Boolean) getField(controller.timer, "isPaused"));
        assertEquals(1, (int) getField(MusicController.instance(), "currentTrack"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectionErrorDialogView);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, controller.timedSelectors.stream().filter(s -> s.name.equals("MusicController.checkAudioStatus()")).count());
        assertTrue(StoreManager.instance().isIAPSupported());
    }

    @Test
    public void screenOnResumesOnlyAGameThatWasRunningOrActive() {
        ActivityController<GameActivity> activity = start();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(controller.isGameStopped());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(controller.isGameStopped());
        activity.pause();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // After the activity has paused, screen on leaves the game stopped.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(controller.isGameStopped());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Resumed directly while the screen is off, the game must run again at screen on.
        controller.gameResumed();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse((Boolean) getField(controller.timer, "isPaused"));
    }

    @Test
    public void adRequestReachesTheServerAndAFailureIsLogged() throws Exception {
        serve();
        controller.performTimedOutAdRequest();
        assertEquals("/getAds {}", requests.poll(5, TimeUnit.SECONDS));
        server.stop(0);
        controller.performTimedOutAdRequest();
        // Waits up to 50 times 100 ms, 5 seconds, because the failing post runs on its own thread.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("StormApi").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(ShadowLog.getLogsForTag("StormApi").isEmpty());
    }

    @Test
    public void audioCheckPlaysTheCurrentTrackAndMovesOnWhenItEnds() {
        // Only the playlist is saved, so the current track reads back as 0.
        music.edit().putString("playlist", "silence,silence").commit();
        RootGameController.initiateMusic();
        MusicController musicController = MusicController.instance();
        musicController.checkAudioStatus();
        assertNull(getField(musicController, "player"));
        // Each source now has a 100 ms duration and no preparation delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        musicController.checkAudioStatus();
        assertTrue(((MediaPlayer) getField(musicController, "player")).isPlaying());
        // 200 ms outlasts the 100 ms track, so each check finds it stopped and moves on: 0 to 1,
        // then (1 + 1) % 2 = 0.
        for (int track : new int[] {1, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            musicController.checkAudioStatus();
            assertEquals(track, (int) getField(musicController, "currentTrack"));
        }
        musicController.releaseResource();
    }

    @Test
    public void zoomReachesTheSceneAndFeaturesAreAvailable() {
        controller.setCurrentZoomMinRatio(0.5f);
        assertEquals(0.5f, DriveEngine.currentScene.zoomMinRatio, 0);
        controller.resetCurrentZoomMinRatio();
        assertEquals(1.0f, controller.currentZoomMinRatio, 0);
        assertTrue(controller.checkFeature("any"));
    }

    @Test
    public void firstStartRegistersAndSendsTheTokenLaterStartsReuseTheId() throws Exception {
        serve();
        start();
        // The registration broadcast started this service, which must send the token with the
        // "amazon:" prefix.
        runPushService();
        String id = new ADM(app).getRegistrationId();
        assertEquals("/setDeviceToken amazon:" + id, requests.poll(5, TimeUnit.SECONDS));
        start();
        idle();
        // A second start finds the stored registration id and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pushAlertBecomesAToastANotificationOrBoth() {
        ADMBaseReceiver.gameStopped(app);
        // Without a Type, an alert only shows a toast with its text.
        assertEquals(1, push("one", null));
        assertEquals("one", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Type "2" shows no toast and posts notification 1, with the alert as its text and
        // GameActivity as its tap target.
        assertEquals(0, push("two", "2"));
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Belratix", notification.extras.get(Notification.EXTRA_TITLE).toString());
        assertEquals("two", notification.extras.get(Notification.EXTRA_TEXT).toString());
        assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        notifications.cancelAll();
        // Type "3" gives both a toast and a notification; an empty alert gives neither a toast nor
        // a second notification.
        assertEquals(1, push("three", "3"));
        assertEquals(0, push("", "3"));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void pushNotificationsWaitForTheGameToStopAndGoWhenItStarts() {
        ActivityController<GameActivity> activity = start();
        push("playing", "2");
        // While the activity runs, a Type "2" push posts no notification.
        assertEquals(0, shadowOf(notifications).size());
        activity.pause();
        push("stopped", "2");
        assertEquals(1, shadowOf(notifications).size());
        activity.resume();
        // Resuming the activity removes the posted notification.
        assertEquals(0, shadowOf(notifications).size());
    }
}
