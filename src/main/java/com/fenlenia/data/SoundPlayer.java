/*
 * Plays a looping background music track and three short effects, and stores whether each is on in
 * a private preferences file, with both defaulting to on. One instance per application context is
 * shared. Its SoundPool loads the effects when the instance is made, while the MediaPlayer for the
 * music is made on the first start that finds music on. Each play reads the stored switch at that
 * moment, so a change takes effect with the next sound.
 */
package com.fenlenia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.fenlenia.weddingdecoration.R;

/**
 * The background music and the short effects. Whether each is on is kept in the app's
 * preferences, so it lasts across restarts.
 */
public class SoundPlayer {
    private static final String PREFS_NAME = "sound";
    private static final String MUSIC_ON = "music_on";
    private static final String SOUND_ON = "sound_on";
    private static SoundPlayer sharedSoundPlayer;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * At most four effects sound at once, all on the music stream.
     */
    private final SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    private final int boomID;
    private final int diID;
    private final int kachaID;
    private MediaPlayer music;

    private SoundPlayer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // SoundPool loads asynchronously, so an effect played before its load finishes may make no
        // sound.
        boomID = soundPool.load(context, R.raw.boom, 1);
        diID = soundPool.load(context, R.raw.di, 1);
        kachaID = soundPool.load(context, R.raw.kacha, 1);
    }

    public static SoundPlayer getSharedSoundPlayer(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a new player, which loads the effects again.
        if (sharedSoundPlayer == null || sharedSoundPlayer.context != appContext) {
            sharedSoundPlayer = new SoundPlayer(appContext);
        }
        return sharedSoundPlayer;
    }

    public void boom() {
        play(boomID);
    }

    public void di() {
        play(diID);
    }

    public void kacha() {
        play(kachaID);
    }

    private void play(int soundID) {
        if (prefs.getBoolean(SOUND_ON, true)) {
            // Plays at full volume on both sides, with priority 1, no repeat and normal rate.
            soundPool.play(soundID, 1, 1, 1, 0, 1);
        }
    }

    public void startMusic() {
        if (!isMusicOn()) {
            return;
        }
        if (music == null) {
            // null when the music cannot be played; the next start tries again.
            music = MediaPlayer.create(context, R.raw.music);
        }
        if (music != null) {
            music.setLooping(true);
            music.start();
        }
    }

    public void pauseMusic() {
        // The isPlaying check keeps pause away from a player that is not running.
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public boolean isMusicOn() {
        return prefs.getBoolean(MUSIC_ON, true);
    }

    public void setMusicState(boolean on) {
        // The switch is stored before the music changes because startMusic reads it back; turning
        // on stores true first, so startMusic does not return early.
        prefs.edit().putBoolean(MUSIC_ON, on).apply();
        if (on) {
            startMusic();
        } else {
            pauseMusic();
        }
    }

    public void setSoundState(boolean on) {
        // Only the stored switch changes here, and play reads it for each effect.
        prefs.edit().putBoolean(SOUND_ON, on).apply();
    }
}
