package com.obrevo.deviceinfo.receivers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.obrevo.deviceinfo.AlarmClockActivity;
import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;

import java.util.List;

import model.Alarm;
import repository.AlarmScheduler;
import util.ActivityNavigator;
import util.AppLogger;

/**
 * Handles the alarm's own action by ringing and rescheduling that one alarm. Any other broadcast
 * it receives reschedules every stored alarm.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Stops at the first alarm whose schedule throws, so later alarms in the list stay
     * unscheduled.
     */
    private static void rescheduleAll(Context context, List<Alarm> remindersToReschedule) throws Exception {
        for (Alarm alarm : remindersToReschedule) {
            alarm.schedule(context);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if ("com.obrevo.action.deviceinfo".equals(intent.getAction())) {
                // Without an "id" extra, the lookup uses 0.
                int id = intent.getIntExtra("id", 0);
                Alarm alarm = AppDatabase.getInstance()
                        .reminderDao().getById(id);
                // A disabled alarm is still handled while it is snoozed, so the snooze can ring.
                if (alarm == null || (!alarm.isEnabled() && !alarm.isSnoozed())) {
                    return;
                }
                // a repeating alarm rings only when it is due, unless it is snoozed
                if (!alarm.isRepeating() || alarm.isDueToday() || alarm.isSnoozed()) {
                    ActivityNavigator.prepareLaunch();

                    Intent i = new Intent(context, AlarmClockActivity.class);
                    // Needed because the receiver's context is not an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("extra_reminder_id", alarm.getId());
                    context.startActivity(i);
                }


                // A repeating alarm moves to its next occurrence even if it did not ring today. A
                // one-shot alarm always rang above and is turned off here.
                if (alarm.isRepeating()) {
                    alarm.scheduleNext(context);
                } else {
                    alarm.setEnabled(false);
                }


                // Snooze is cleared whether or not the alarm rang.
                alarm.setSnoozeTime(0L);
                AlarmScheduler.getInstance()
                        .update(alarm)
                        .d();
            } else {
                // Any non-alarm action also restarts the battery service.
                App.getInstance().updateBatteryService();
                AlarmScheduler.getInstance().getAlarms()
                        .p(remindersToReschedule -> {
                            rescheduleAll(context, remindersToReschedule);
                        });
            }

        } catch (Exception e) {
            AppLogger.log(e);
        }
    }
}
