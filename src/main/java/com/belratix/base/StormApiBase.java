/*
 * Each request runs on a new thread, and its response comes back on the main thread through
 * RootAppBase.runOnUiThread; failures are only logged. The instance is the one RootAppBase
 * registers under "StormApi", and applyChanges drains the events of the registered game context.
 */
package com.belratix.base;

import android.util.Log;

import org.json.JSONArray;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the game server: each call is one POST to the server's address plus the call's name,
 * sent off the UI thread.
 */
public class StormApiBase {

    public interface Callback {
        void onResponse(String response);
    }

    private final String serverUrl;

    public StormApiBase(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static StormApiBase instance() {
        return (StormApiBase) ConfigManager.instance().getValue("StormApi");
    }

    public void getAds(Callback callback) {
        post("getAds", "{}", callback);
    }

    /** Sends the game context's pending change events, which are then cleared. */
    public void applyChanges(Callback callback) {
        RootGameContext gameContext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
        // The events become a JSON array: events "a" and "b" are sent as ["a","b"].
        post("applyChanges", new JSONArray(gameContext.takeChangeEvents()).toString(), callback);
    }

    public void setDeviceToken(String token, Callback callback) {
        // The token is sent as the body exactly as given, with no JSON around it.
        post("setDeviceToken", token, callback);
    }

    private void post(final String call, final String body, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The call name is appended as is, so serverUrl needs its trailing slash: a
                    // serverUrl ending in "/" plus "getAds" gives the path /getAds.
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + call).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.getBytes("UTF-8"));
                    // getInputStream throws IOException when the server can't be reached or
                    // answers with an error status; the whole body is read as UTF-8.
                    final String response = new String(connection.getInputStream().readAllBytes(), "UTF-8");
                    if (callback != null) {
                        RootAppBase.runOnUiThread(new Runnable() {
                            public void run() {
                                callback.onResponse(response);
                            }
                        });
                    }
                } catch (IOException exception) {
                    // On failure the callback is never called, so callers get no signal beyond
                    // this warning.
                    Log.w("StormApi", call + " failed", exception);
                }
            }
        }).start();
    }
}
