/*
 * Plays an alarm as a ringtone, optional vibration and spoken messages, driven by a Handler bound
 * to the thread that calls start. All state lives in static fields, so a later stop reaches the
 * same handler, tasks, ringtone and volumes, and start calls stop first so only one alarm plays. A
 * one-second loop vibrates, replays a finished ringtone and, with slow wake on, raises the volume.
 * A second loop speaks the message every soundMessageRepeatMillis, starting 3 s after start. From
 * Android P the volume ramp uses Ringtone.setVolume; below P the ramp changes the alarm stream
 * volume itself, and stop restores it.
 */
package com.obrevo.deviceinfo.alarm.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.FullInfoRenderer;
import com.obrevo.Logger;

public class AlarmPlayer {

    private static Handler handler;
    private static Runnable vibrateTask;
    private static Runnable repeatTask;
    private static Ringtone ringtone;
    private static Vibrator vibrator;
    private static AudioManager audioManager;

    private static int currentVolume;
    private static int minVolume;
    private static int maxVolume;
    private static int volumeRange;

    private static long startTime;

    private static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the caller's looper. Any
     * exception stops the remaining setup and is logged.
     */
    public static void start(Context context, String message) {
        try {
            stop();

            if (App.alarmRingtone != null) {
                ringtone = RingtoneManager.getRingtone(context, Uri.parse(App.alarmRingtone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
                }

                // Below P the ramp drives the alarm stream. maxVolume records the user's current
                // alarm volume, which is both the ramp ceiling and the value stop restores.
                if (!isAtLeastP()) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

                    if (App.slowWake) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_ALARM);
                        } else {
                            minVolume = 0;
                        }

                        volumeRange = maxVolume - minVolume;

                        // The ramp starts at the lowest volume before the ringtone first plays.
                        currentVolume = minVolume;

                        try {
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                    }
                }
            }

            // vibrator is set only when vibration is on. The task checks App.alarmVibrate again on
            // every tick before using it.
            if (App.alarmVibrate) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }

            startTime = System.currentTimeMillis();

            handler = new Handler();
            vibrateTask = new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();

                    long delta = currentTime - startTime;

                    if (App.alarmVibrate) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(500);
                        }
                    }

                    // Replays a ringtone that has finished, so a short sound repeats at most once
                    // per second.
                    if (ringtone != null && !ringtone.isPlaying()) {
                        ringtone.play();
                    }

                    // Slow wake: raise the volume step by step over the configured time
                    if (App.slowWake) {
                        // progress is the elapsed share of the slow-wake time, e.g. 30000 ms out
                        // of 60000 gives 0.5. From P that becomes the ringtone volume, capped at
                        // 1.
                        float progress = (delta) / (float) App.slowWakeMillis;

                        if (ringtone != null && isAtLeastP()) {
                            ringtone.setVolume(Math.min(1f, progress));
                        } else if (currentVolume < maxVolume) {
                            // Below P, for example, a max of 7 and a min of 0 at progress 0.5 give
                            // 0 + (int) min(7, 4.5) = 4. The +1 raises the volume to 1 on the very
                            // first tick. Once currentVolume reaches maxVolume, this branch stops
                            // changing it.
                            int targetVolume = minVolume + (int) Math.min(maxVolume, progress * volumeRange + 1);

                            if (targetVolume != currentVolume) {
                                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, targetVolume, 0);
                                currentVolume = targetVolume;
                            }
                        }
                    }

                    // The task reposts itself every second until stop removes it.
                    handler.postDelayed(this, 1000);
                }
            };

            repeatTask = new Runnable() {
                @Override
                public void run() {
                    // Speaks the message at full relative volume, then reposts itself after
                    // App.soundMessageRepeatMillis.
                    App.getInstance().speakWithVolume(message, 1f);

                    handler.postDelayed(this, App.soundMessageRepeatMillis);
                }
            };

            handler.post(vibrateTask);
            // The first repeat waits 3 s, after the time announcement just below.
            handler.postDelayed(repeatTask, 3000);

            App.getInstance().speakWithVolume(FullInfoRenderer.formatTime(), 1f);

            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Can run when nothing is playing: the handler and ringtone are checked for null, and
     * stopSpeaking is called in every case.
     */
    public static void stop() {
        if (handler != null) {
            handler.removeCallbacks(vibrateTask);
            handler.removeCallbacks(repeatTask);
        }

        // The ringtone is released and the volume restored even when a short ringtone has ended
        // and waits for its next restart; clearing the ringtone makes a second stop() skip this
        // block.
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;

            // Restore the alarm stream volume changed for slow wake
            if (App.slowWake && !isAtLeastP()) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
            }
        }

        App.getInstance().stopSpeaking();
    }
}
