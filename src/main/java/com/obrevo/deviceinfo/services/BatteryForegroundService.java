/*
 * Foreground service that watches ACTION_BATTERY_CHANGED through an inner receiver. On each
 * broadcast, the receiver may open NightModeActivity once per plug-in, if the preference allows
 * it, and closes that activity when the device is unplugged. It plays a sound, and may also speak
 * the level, when the level drops into the 50, 30, 20 or 10 band; it then refreshes the
 * notification. The one-shot flags and pluggedNotified are shared state between broadcasts.
 * Preferences come from the "PHONE_BATTERY_INFO" file.
 */
package com.obrevo.deviceinfo.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.NightModeActivity;
import com.obrevo.deviceinfo.R;

import com.obrevo.Logger;

public class BatteryForegroundService extends Service {

    /**
     * Only stopForegroundAction is compared in onStartCommand; any other action leaves the service
     * running.
     */
    public static String stopForegroundAction = "STOPFOREGROUND_ACTION";
    public static String startForegroundAction = "STARTFOREGROUND_ACTION";

    private BatteryReceiver batteryReceiver;
    private MediaPlayer alarmPlayer;
    private SharedPreferences prefs;

    /**
     * Starts true, so a service created while the device is already charging opens nothing until
     * it has seen the device unplugged and then plugged in again.
     */
    private boolean pluggedNotified = true;

    /**
     * True means that band's alert has fired, or has not been re-armed, and will not fire. All
     * start true, so no alert sounds until the level has been above 55 once.
     */
    private boolean alert50Fired = true;
    private boolean alert30Fired = true;
    private boolean alert20Fired = true;
    private boolean alert10Fired = true;

    /**
     * Called with level 0 and temperature 0 at creation, then with live values on each battery
     * broadcast. The same notification id 1001 is used each time, so each call replaces the
     * notification.
     */
    private Notification buildNotification(int level, double temperature) {
        Intent notificationIntent = new Intent(this, NightModeActivity.class);
        notificationIntent.putExtra("notification", true);
        notificationIntent.putExtra("show_relaunch", true);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        } else {
            channelId = "";
        }
        return new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setContentTitle(getText(R.string.battery_saver))
                .setContentText(getString(R.string.battery_level)
                        + ": " + level + "%"
                        + ", " + getString(R.string.battery_temperature)
                        + ": " + temperature + " C")
                .setSmallIcon(R.drawable.ic_battery_charging_full)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Only reached on API 26 and higher. Registering the same channel id again on each
     * notification rebuild does not create a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = "battery_saver_service_channelid";
        String channelName = "Battery Saver Foreground Service";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);

        return channelId;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // startForeground is called first, with placeholder values, so the service is in the
        // foreground before any battery data arrives.
        startForeground(1001,
                buildNotification(0, 0d));


        // prefs must be assigned before the receiver is registered, because onReceive reads it as
        // soon as the first broadcast comes in.
        prefs = getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private boolean isCharging(Context context) {
        // Passing a null receiver only returns the current sticky battery intent; nothing is
        // registered. A null result counts as not charging.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return false;
        }

        // Only AC and USB count as charging. Any other plug value, including -1 when the extra is
        // absent, returns false.
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB;

        return isCharging;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering is guarded and any error is logged, so the player is still released.
        if (batteryReceiver != null) {
            try {
                unregisterReceiver(batteryReceiver);
            } catch (Throwable t) {
                Logger.error(t);
            }
        }

        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }


    private void speakBatteryLevel(int level) {
        App.getInstance().speakText(getString(R.string.battery_level_is) + level + " %");
    }

    private void scheduleLevelAlert(final int level, boolean sound) {
        if (sound) {
            // A Handler built with no arguments posts to the current thread's looper, here the
            // main thread the receiver runs on. The 3000 ms delay lets the alert sound start
            // before the speech.
            new Handler().postDelayed(() -> {
                speakBatteryLevel(level);
            }, 3000);
        }
    }

    private void playAlertSound() {
        try {
            // The player is created once and reused for every alert, then released in onDestroy.
            if (alarmPlayer == null) {
                alarmPlayer = MediaPlayer.create(getApplicationContext(), R.raw.chargecomplete);
            }
            alarmPlayer.start();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // stopSelfResult stops the service only if startId belongs to the latest start
            // request. A Throwable here, including one from a null intent, is logged, and the
            // service keeps running.
            if (stopForegroundAction.equals(intent.getAction())) {
                stopForeground(true);
                stopSelfResult(startId);
                return START_STICKY;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return START_STICKY;
    }

    private void updateNotification() {
        double temperature = 0;

        // The battery data is read again from the sticky intent instead of from the broadcast.
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2.
        Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = 0;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
        }

        startForeground(1001,
                buildNotification(level, temperature));
    }

    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Start ScreenSaver
            if (isCharging(context)) {
                if (!pluggedNotified) {
                    if (prefs.getBoolean("notifyStartScreenSaver", false)) {
                        Intent screenSaverIntent = new Intent(context, NightModeActivity.class);
                        screenSaverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BatteryForegroundService.this.startActivity(screenSaverIntent);
                    }
                    pluggedNotified = true;
                }

            } else if (!isCharging(context)) {
                NightModeActivity.finishActive();
                pluggedNotified = false;
            }

            boolean sound = prefs.getBoolean("notifyWithSound", false);
            // A missing extra gives 0, which lands in the below-10 band.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            // Only the band the level currently falls in is checked. From 60, a level of 25 fires
            // the 30 alert once, and 24 fires nothing more. A drop straight to 8 fires only the 10
            // alert, so the 20 band can still fire if the level later reads 12.
            if (level < 10) {
                if (!alert10Fired) {
                    playAlertSound();
                    scheduleLevelAlert(10, sound);
                    alert10Fired = true;
                }
            } else if (level < 20) {
                if (!alert20Fired) {
                    playAlertSound();
                    scheduleLevelAlert(20, sound);
                    alert20Fired = true;
                }
            } else if (level < 30) { //30%
                if (!alert30Fired) {
                    playAlertSound();
                    scheduleLevelAlert(30, sound);
                    alert30Fired = true;
                }
            } else if (level < 50) { //50%
                if (!alert50Fired) {
                    playAlertSound();
                    scheduleLevelAlert(50, sound);
                    alert50Fired = true;
                }
            } else if (level > 55) {
                alert10Fired = false;
                alert20Fired = false;
                alert30Fired = false;
                alert50Fired = false;
            }

            updateNotification();
        }
    }
}
