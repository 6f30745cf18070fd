/*
 * Calls onTick() repeatedly through an Android Handler, which runs it on the looper of the thread
 * that created this object. start() uses its delay both before the first tick and between ticks.
 * stop() removes the pending post and clears active, which Ticker checks before every tick.
 */
package com.synofen.remotexy2.r;

import android.os.Handler;

public abstract class RepeatingTask {
    Boolean active = false;
    int delayMs;
    Boolean repeat = false;
    Handler handler = new Handler();
    Ticker tickRunnable = new Ticker();

    private class Ticker implements Runnable {
        public void run() {
            boolean act;
            synchronized (active) {
                act = active;
            }
            if (!act)
                return;
            onTick();
            // The repost happens after onTick returns, so the period is delayMs plus the tick's
            // own run time.
            if (repeat)
                handler.postDelayed(tickRunnable, delayMs);
            else {
                synchronized (active) {
                    active = false;
                }
            }
        }
    }

    public abstract void onTick();

    private void schedule(int delayMs, boolean repeat) {
        this.delayMs = delayMs;
        this.repeat = repeat;
        this.active = true;
        // Removing the earlier post keeps a restart from leaving two chains of ticks running.
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, delayMs);
    }

    public void start(int firstDelayMs) {
        schedule(firstDelayMs, true);
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
        synchronized (active) {
            active = false;
        }
    }
}
