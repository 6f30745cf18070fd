/*
 * Runs the subclass's tick() over and over on its own thread, pausing intervalMs between calls,
 * until asked to stop. start() raises running and clears stopped before launching the thread.
 * signalStop() only lowers running, so the loop ends after its current tick. stop() also polls
 * every 10 ms until the thread has run onStop() and set stopped.
 */
package com.synofen.remotexy2.r;

public abstract class BackgroundLoop {
    Boolean running = false;
    Boolean stopped = true;
    int intervalMs;

    public BackgroundLoop() {
        this.intervalMs = 1;
        this.thread = null;
    }
    
    public BackgroundLoop(int intervalMs) {
        this.intervalMs = intervalMs;
        this.thread = null;
    }

    private class LoopThread extends Thread {
        public void run() {
            // tick() comes before the running check, so a started thread ticks at least once even
            // if a stop is requested at once.
            for (;;) {
                tick();
                boolean run;
                synchronized (running) {
                    run = running;
                }
                if (!run)
                    break;
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) { 
                }
            }
            // onStop() runs on the loop thread before stopped is set, so stop() returns only after
            // it has finished.
            onStop();
            synchronized (stopped) {
                stopped = true;
            }
            thread = null;
        }
    }

    public boolean isRunning() {
        synchronized (running) {
            return running;
        }
    }

    public boolean isStopped() {
        synchronized (stopped) {
            return stopped;
        }
    }
    
    public abstract void tick();

    public void onStop() {}

    private LoopThread thread;

    public void start() {
        running = true;
        stopped = false;
        thread = new LoopThread();
        thread.start();
    }

    public void signalStop() {
        synchronized (running) {
            running = false;
        }
    }

    public void stop() {
        signalStop();
        while (!isStopped()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }
}
