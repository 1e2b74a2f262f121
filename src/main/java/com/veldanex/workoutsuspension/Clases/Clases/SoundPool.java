/*
 * Keeps one process-wide android.media.SoundPool with a single stream for the whistle. The first
 * call creates the pool and starts loading the sample, and the load-complete listener plays it
 * once status is 0. Later calls play the loaded sample at once, and do nothing while loading is
 * still running.
 */
package com.veldanex.workoutsuspension.Clases.Clases;

import android.content.Context;

import com.veldanex.workoutsuspension.R;

/**
 * Plays the whistle (R.raw.pito). The sound is loaded once and played as soon as it is ready.
 */
public class SoundPool {

    private static android.media.SoundPool pool = null;
    private static int whistle;
    private static boolean loaded = false;

    /**
     * synchronized so two callers cannot both see pool == null and build two pools.
     */
    public static synchronized void playWhistle(Context context) {
        if (pool == null) {
            pool = new android.media.SoundPool.Builder().setMaxStreams(1).build();
            pool.setOnLoadCompleteListener(new android.media.SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(android.media.SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        loaded = true;
                        soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
            whistle = pool.load(context.getApplicationContext(), R.raw.pito, 1);
        } else if (loaded) {
            pool.play(whistle, 1f, 1f, 1, 0, 1f);
        }
    }
}
