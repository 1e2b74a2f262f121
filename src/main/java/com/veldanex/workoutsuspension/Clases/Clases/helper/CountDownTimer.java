/*
 * Runs a countdown by posting one Runnable again and again on a main-looper Handler. start() fixes
 * an absolute end time on the elapsedRealtime clock, and each tick measures what is left against
 * it, so slow callbacks do not stretch the total. State is read and changed under the timer's
 * monitor. start() may be called again to restart from the full millisInFuture.
 */
package com.veldanex.workoutsuspension.Clases.Clases.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown that ticks on the main looper every countDownInterval until millisInFuture has
 * passed, then calls onFinish(). Unlike android.os.CountDownTimer before API 29, cancel() also
 * stops it when called from inside onTick().
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                // Checked again because onTick may call cancel(); without this check the runnable
                // would be posted once more.
                if (cancelled) {
                    return;
                }
                long tickDuration = SystemClock.elapsedRealtime() - tickStart;
                long delay;
                // Near the end, the next run is aimed at the end time itself. Otherwise the time
                // spent in onTick is subtracted and whole intervals are added back: with a 100 ms
                // interval and a 250 ms onTick, the delay goes -150, then -50, then 50 ms, so
                // missed ticks are skipped rather than bunched.
                if (millisLeft < countDownInterval) {
                    delay = Math.max(0, millisLeft - tickDuration);
                } else {
                    delay = countDownInterval - tickDuration;
                    while (delay < 0) {
                        delay += countDownInterval;
                    }
                }
                handler.postDelayed(this, delay);
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized CountDownTimer start() {
        cancelled = false;
        handler.removeCallbacks(tick);
        // A zero or negative duration calls onFinish at once on the calling thread, with no
        // onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
