/*
 * Handles two kinds of broadcast. With the alarm action, it loads the reminder named by the "id"
 * extra and opens AlarmClockActivity when that reminder is due or snoozed. It then schedules a
 * repeating reminder again or disables a one-shot one, clears the snooze and saves the reminder.
 * Any other action refreshes the battery service and schedules every stored reminder again.
 */
package com.obrevo.deviceinfo.receivers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.obrevo.deviceinfo.AlarmClockActivity;
import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import java.util.List;

import util.ActivityNavigator;
import com.obrevo.Logger;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Calls scheduleAlarm in list order; the first reminder that throws stops the loop, and the
     * exception goes to the caller.
     */
    private static void rescheduleAll(Context context, List<Reminder> remindersToReschedule) throws Exception {
        for (Reminder alarm : remindersToReschedule) {
            alarm.scheduleAlarm(context);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if ("com.obrevo.action.deviceinfo".equals(intent.getAction())) {
                // A missing extra yields 0, which is looked up like any other id.
                int id = intent.getIntExtra("id", 0);
                Reminder alarm = AppDatabase.getInstance()
                        .reminderDao().getById(id);
                if (alarm == null || (!alarm.isEnabled() && !alarm.isSnoozed())) {
                    return;
                }
                // a repeating alarm rings only when it is due, unless it is snoozed
                if (!alarm.hasRepeatDays() || alarm.isRepeatToday() || alarm.isSnoozed()) {
                    ActivityNavigator.prepareLaunch();

                    Intent i = new Intent(context, AlarmClockActivity.class);
                    // Required because the activity is started from a receiver context rather than
                    // an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("extra_reminder_id", alarm.getId());
                    context.startActivity(i);
                }


                if (alarm.hasRepeatDays()) {
                    alarm.scheduleAlarm(context);
                } else {
                    alarm.setEnabled(false);
                }


                // Reached on every path past the early return, so a snooze is used up once the
                // alarm has fired.
                alarm.setSnoozeTime(0L);
                // The save result is not kept; the CheckResult suppression covers this.
                AlarmRepository.getInstance()
                        .update(alarm)
                        .subscribe();
            } else {
                App.getInstance().updateBatteryService();
                // take(1) uses only the first emitted list, so later repository changes do not
                // start another rescheduling pass.
                AlarmRepository.getInstance().getAll()
                        .take(1)
                        .subscribe(remindersToReschedule -> {
                            rescheduleAll(context, remindersToReschedule);
                        });
            }

        } catch (Exception e) {
            // Failures in the lookup, launch or save are logged and swallowed, so onReceive
            // returns normally.
            Logger.error(e);
        }
    }
}
