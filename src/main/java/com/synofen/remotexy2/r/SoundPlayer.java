/*
 * Plays one sound at a time. Resources go through a single-stream SoundPool and start in its
 * load-complete callback. URIs go through an asynchronously prepared MediaPlayer, with repeats
 * driven by loopTask on a scheduled executor. Every play call first calls stop(). The public
 * calls, the load callback and loopTask lock this object because the callbacks run on other
 * threads. Volume uses a 0–100 scale and is divided by 100 for the players.
 */
package com.synofen.remotexy2.r;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SoundPlayer {

    Context context;
    SoundPool soundPool;
    MediaPlayer mediaPlayer = null;
    int streamId = -1;
    /**
     * Sample id of the load whose completion should start playback. stop() resets it to -1, so a
     * load that finishes after a stop or after a newer request is ignored.
     */
    int pendingSampleId = -1;
    float volume = 100f;
    boolean paused = false;
    int remainingLoops;
    ScheduledFuture pendingLoop = null;

    public SoundPlayer(Context context) {
        this.context = context;
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                synchronized (SoundPlayer.this) {
                    if (status == 0 && sampleId == pendingSampleId) {
                        // SoundPool's loop argument counts extra repeats, so loopCount 3 passes 2
                        // and plays three times. A count of 0 plays once, and -1 passes through
                        // unchanged and loops endlessly.
                        streamId = soundPool.play(sampleId, 1, 1, 1, remainingLoops > 0 ? remainingLoops - 1 : remainingLoops, 1f);
                        soundPool.setVolume(streamId, volume / 100f, volume / 100f);
                        if (paused)
                            soundPool.pause(streamId);
                    }
                }
            }
        });
    }

    public synchronized void stop() {
        pendingSampleId = -1;
        if (mediaPlayer != null) {
            // cancel(false) does not interrupt a running loopTask; that task instead finds
            // mediaPlayer null under the lock and returns.
            if (pendingLoop != null) {
                pendingLoop.cancel(false);
                pendingLoop = null;
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (streamId >= 0) {
            soundPool.stop(streamId);
            streamId = -1;
        }
    }

    public synchronized void setVolume(int vol) {
        volume = vol;
        if (mediaPlayer != null)
            mediaPlayer.setVolume(vol / 100f, vol / 100f);
        if (streamId >= 0) {
            soundPool.setVolume(streamId, vol / 100f, vol / 100f);
        }
    }

    public synchronized void playResource(int soundId, int loopCount) {
        stop();
        remainingLoops = loopCount;
        pendingSampleId = soundPool.load(context, soundId, 1);
    }

    public void playEntry(SoundEntry entry, int loopCount) {
        if (entry.soundResId > 0)
            playResource(entry.soundResId, loopCount);
        else if (entry.soundPath != null)
            playUri(entry.soundPath, loopCount);
    }

    public synchronized void playUri(String soundUri, int loopCount) {
        stop();
        remainingLoops = loopCount;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Here loopCount counts total plays. With 3, playback starts now, loopTask
                // restarts it twice one duration apart, and the player is released on its third
                // run. A count of 0 or less sets native looping and plays endlessly, unlike the
                // SoundPool path, where 0 plays once.
                if (remainingLoops > 0) {
                    mp.setLooping(false);
                    remainingLoops--;
                    int duration = mp.getDuration();
                    pendingLoop = scheduler.schedule(loopTask, duration, TimeUnit.MILLISECONDS);
                } else
                    mp.setLooping(true);
                mp.setVolume(volume / 100f, volume / 100f);
                if (!paused)
                    mp.start();
            }
        });
        try {
            // If the source cannot be set, the player is released and nothing plays; the previous
            // sound was already stopped.
            mediaPlayer.setDataSource(context, Uri.parse(soundUri));
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * A single thread, so runs of loopTask never overlap.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            synchronized (SoundPlayer.this) {
                if (mediaPlayer == null)
                    return;
                if (remainingLoops > 0) {
                    int duration = mediaPlayer.getDuration();
                    pendingLoop = scheduler.schedule(loopTask, duration, TimeUnit.MILLISECONDS);
                    mediaPlayer.start();
                    remainingLoops--;
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    };
}
