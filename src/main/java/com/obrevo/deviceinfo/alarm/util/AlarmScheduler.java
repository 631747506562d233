/*
 * Registers and cancels alarm broadcasts with AlarmManager. Both methods build the same
 * AlarmReceiver intent with the same action and use the reminder id as the request code.
 * PendingIntent matching ignores extras, so cancel finds the PendingIntent that schedule set.
 * schedule also starts AlarmForegroundService. On Lollipop and later it sets an alarm clock whose
 * show intent opens AlarmsActivity; older versions use an RTC_WAKEUP alarm. Errors are logged, not
 * thrown.
 */
package com.obrevo.deviceinfo.alarm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obrevo.deviceinfo.AlarmsActivity;
import com.obrevo.Logger;
import com.obrevo.deviceinfo.receivers.AlarmReceiver;
import com.obrevo.deviceinfo.services.AlarmForegroundService;

import java.util.Calendar;

public class AlarmScheduler {

    public static void cancel(Context context, int id) {
        try {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.obrevo.action.deviceinfo");

            // FLAG_UPDATE_CURRENT returns the existing PendingIntent for this action, component
            // and request code, if there is one, which is what manager.cancel needs to match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static void schedule(Context context, int id, Calendar calendar) {
        try {
            // The application context is used for the service start, the intents and the system
            // service below.
            context = context.getApplicationContext();

            Intent foregroundIntent = new Intent(context, AlarmForegroundService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a service started this way must call startForeground shortly
                // after it starts.
                context.startForegroundService(foregroundIntent);
            } else {
                context.startService(foregroundIntent);
            }


            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.obrevo.action.deviceinfo");
            // The id is both an extra and the request code, so each reminder gets its own
            // PendingIntent and rescheduling one leaves the others untouched.
            intent.putExtra("id", id);


            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Clears any alarm already set for this id, so a reschedule leaves exactly one
            // pending.
            manager.cancel(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setAlarmClock fires at the exact time even in idle modes. All reminders share
                // the show intent with request code 0, which the system opens when the user taps
                // the alarm indicator.
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), PendingIntent
                        .getActivity(context, 0, new Intent(context, AlarmsActivity.class), 0));

                manager.setAlarmClock(alarmClockInfo, pendingIntent);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
