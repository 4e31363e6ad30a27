/*
 * Lazily made singleton that keeps the playlist and current track in the "MusicController" shared
 * preferences and plays raw resources through one MediaPlayer. loadPlaylistFromDisk must run
 * before checkAudioStatus, because the playlist is null until then. Each checkAudioStatus call
 * either leaves a playing track alone or releases an ended one and starts the next.
 */
package com.belratix.base.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.belratix.app.R;
import com.belratix.base.ConfigManager;
import com.belratix.base.util.ResourceHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the playlist, a list of raw resource names, in order from the current track.
 */
public class MusicController {

    private static MusicController instance;

    private List<String> playlist;
    private int currentTrack;
    private MediaPlayer player;

    public static synchronized MusicController instance() {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    private static Context context() {
        return (Context) ConfigManager.instance().getValue("AppBase");
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences("MusicController", Context.MODE_PRIVATE);
    }

    public void savePlaylistToDisk() {
        // Stored as one comma-joined string, so track names must not contain commas or they split
        // in two on load.
        preferences().edit().putString("playlist", TextUtils.join(",", playlist)).putInt("currentTrack", currentTrack).commit();
    }

    /** Restores the saved playlist and current track, or takes the default playlist. */
    public void loadPlaylistFromDisk() {
        String saved = preferences().getString("playlist", null);
        // With nothing saved, the playlist comes from the default_playlist string array; the
        // current track falls back to 0 separately.
        playlist = Arrays.asList(saved != null ? TextUtils.split(saved, ",") : context().getResources().getStringArray(R.array.default_playlist));
        currentTrack = preferences().getInt("currentTrack", 0);
    }

    public void releaseResource() {
        if (player != null) {
            // The player is stopped before release and then nulled, so the next audio check makes
            // a new one.
            player.stop();
            player.release();
            player = null;
        }
    }

    /** Starts the current track when nothing plays; once a track has ended the next one is current. */
    public void checkAudioStatus() {
        if (player != null) {
            if (player.isPlaying()) {
                return;
            }
            releaseResource();
            // Wraps around: with two tracks, track 1 ending makes (1 + 1) % 2 = 0 current.
            currentTrack = (currentTrack + 1) % playlist.size();
        }
        // Null where the sound can't be played; the next check tries again.
        player = MediaPlayer.create(context(), ResourceHelper.getIdentifier(playlist.get(currentTrack), "raw"));
        if (player != null) {
            player.start();
        }
    }
}
