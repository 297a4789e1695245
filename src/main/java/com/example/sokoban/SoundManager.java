/*
 * Lazily creates one process-wide SoundPool holding the click sample and hands the same instance
 * to every caller. Playback depends on a flag that only the load-complete callback sets. A click
 * that comes before loading finishes is dropped, not queued.
 */
package com.example.sokoban;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * One shared SoundPool for the click sound of every screen. It keeps the application context, not
 * the activity that first asked for it.
 */
public class SoundManager {
    private static SoundManager instance;

    private SoundPool soundPool;
    private int soundClick;
    /**
     * Set only by the load listener and never cleared, so one successful load enables clicks for
     * the life of the instance.
     */
    private boolean clickLoaded = false;

    private SoundManager(Context context) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // With at most one stream, a new click may cut off one that is still sounding instead of
        // overlapping it.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
        // As in GameActivity, the sample counts as loaded only when its load reports status 0.
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            if (status == 0) {
                clickLoaded = true;
            }
        });
        soundClick = soundPool.load(context, R.raw.game_select, 1);
    }

    /**
     * Synchronized so that two threads calling at once build only one pool. The context passed on
     * any later call is ignored.
     */
    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Stays silent until the click sample has loaded. */
    public void playClickSound() {
        if (clickLoaded) {
            // Plays at full volume on both channels, with priority 0, no loop and normal rate.
            soundPool.play(soundClick, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }
}
