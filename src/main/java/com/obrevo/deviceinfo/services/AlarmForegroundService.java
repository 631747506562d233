/*
 * Keeps an ongoing notification that shows the next alarm. Each start subscribes to the
 * repository's reminder stream. On every emitted list, the service picks the next alarm and either
 * posts it under notification id 101 or, when there is none, leaves the foreground state and
 * removes the notification. The subscription lives in the disposables container, which is cleared
 * on each start and on destroy, so one subscription is active at most.
 */
package com.obrevo.deviceinfo.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.obrevo.deviceinfo.AlarmsActivity;
import com.obrevo.deviceinfo.R;
import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.alarm.util.AlarmFormatter;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class AlarmForegroundService extends Service {

    /**
     * Holds the single repository subscription; onStartCommand and onDestroy both clear it.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the repository subscription so no more notification updates arrive after the
        // service is gone.
        disposables.clear();
    }


    /**
     * Only called on API 26 and higher, where channels exist. The channel is built with high
     * importance, and then set to none before it is registered.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager mNotificationManager) {
        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mNotificationManager.createNotificationChannel(channel);

        return channelId;
    }

    /**
     * Clearing before adding means repeated start commands replace the subscription instead of
     * stacking more. START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        disposables.clear();
        disposables.add(AlarmRepository.getInstance()
                .getAll()
                .subscribe(alarms -> {
                    updateNotification(alarms);
                }));
        return START_STICKY;
    }

    private void updateNotification(List<Reminder> alarms) throws Exception {
        Reminder alarmToShow = AlarmFormatter.findNextAlarm(alarms);
        // With no next alarm, stopForeground(true) also removes the notification posted earlier.
        if (alarmToShow == null) {
            stopForeground(true);
        } else {
            // The text is the label, a space and the formatted time of the chosen reminder.
            String text = AlarmFormatter.getLabel(getApplicationContext(), alarmToShow)
                    + " " + AlarmFormatter.formatTime(alarmToShow);
            Intent notificationIntent = new Intent(this, AlarmsActivity.class);
            notificationIntent.putExtra("notification", true);
            notificationIntent.putExtra("show_relaunch", true);

            // FLAG_IMMUTABLE exists only from API 23, so older versions pass 0. Request code 0
            // means an equal intent reuses the same PendingIntent.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createNotificationChannel(notificationManager);
            } else {
                // Before API 26, NotificationCompat ignores the channel id, so an empty one is
                // passed.
                channelId = "";
            }
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setContentTitle(getText(R.string.next_alarm))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_alert_48dp)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent)
                    .build();
            // The fixed id 101 makes each emission replace the same notification instead of adding
            // a new one.
            startForeground(101, notification);
        }
    }
}
