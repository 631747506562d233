/*
 * Holds one reminder (time of day, a weekday repeat mask, an enabled flag, title, id and snooze
 * time) and schedules or cancels its alarm through AlarmScheduler using that id. scheduleAlarm
 * compares hours:mins with the current clock to choose today's or tomorrow's calendar, and does
 * nothing when the reminder is disabled. compareTo orders reminders using AlarmFormatter's next
 * trigger time.
 */
package com.obrevo.deviceinfo.reminder.model;

import android.content.Context;

import com.obrevo.deviceinfo.alarm.util.AlarmFormatter;
import com.obrevo.deviceinfo.alarm.util.AlarmScheduler;
import com.obrevo.Logger;

import java.util.Calendar;
import java.util.Locale;

public class Reminder implements Comparable<Reminder> {
    private int hours;
    private int mins;
    /**
     * One flag per weekday, where index i matches Calendar day i+1, so index 0 is Sunday;
     * hasRepeatDays reads indexes 0 to 6, so the array needs at least seven entries.
     */
    private boolean repeats[];
    /**
     * Nullable so a stored NULL id reads back as null; it is also what AlarmScheduler receives in
     * schedule and cancel.
     */
    private Integer id;
    private String title;
    private boolean enabled;
    /**
     * Only a positive value counts as snoozed in isSnoozed; the constructor always starts it at 0.
     */
    private long snoozeTime;

    // constructors _________________________________________________________________________________
    public Reminder(Integer id, String title, int hours, int mins, boolean[] repeats, boolean enabled) {
        this.id = id;
        this.title = title;
        this.hours = hours;
        this.mins = mins;
        this.repeats = repeats;
        this.enabled = enabled;
        this.snoozeTime = 0;
    }

    // public methods _______________________________________________________________________________
    public void cancelAlarm(Context context) {
        AlarmScheduler.cancel(context, this.id);
    }

    /**
     * For sorting by time for first enabled alarms, then disabled alarms
     */
    @Override
    public int compareTo(Reminder other) {
        // Enabled sorts before disabled. Then non-repeating sorts before repeating. Then the
        // earlier next trigger comes first, and equal triggers compare as 0. Any throwable is
        // logged and treated as 0.
        try {
            if (!this.isEnabled() && other.isEnabled()) {
                return 1;
            } else if (this.isEnabled() && !other.isEnabled()) {
                return -1;
            } else {
                if (!this.hasRepeatDays() && other.hasRepeatDays()) {
                    return -1;
                } else if (this.hasRepeatDays() && !other.hasRepeatDays()) {
                    return 1;
                } else {
                    return Long.compare(AlarmFormatter.getNextTriggerMillis(this), AlarmFormatter.getNextTriggerMillis(other));
                }
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
            return 0;
        }
    }

    /**
     * Today's date at hours:mins with seconds and milliseconds zeroed, in the default time zone;
     * the result may already lie in the past.
     */
    public Calendar getTodayCalendar() {
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.set(Calendar.HOUR_OF_DAY, this.hours);
        alarmCalendar.set(Calendar.MINUTE, this.mins);
        alarmCalendar.set(Calendar.SECOND, 0);
        alarmCalendar.set(Calendar.MILLISECOND, 0);

        return alarmCalendar;
    }

    public Calendar getTomorrowCalendar() {
        Calendar alarmCalendar = Calendar.getInstance();
        // Adding a day before setting the time rolls month and year as needed, e.g. December 31
        // becomes January 1.
        alarmCalendar.add(Calendar.DAY_OF_YEAR, 1);
        alarmCalendar.set(Calendar.HOUR_OF_DAY, this.hours);
        alarmCalendar.set(Calendar.MINUTE, this.mins);
        alarmCalendar.set(Calendar.SECOND, 0);
        alarmCalendar.set(Calendar.MILLISECOND, 0);
        return alarmCalendar;
    }

    // getters, setters and boolean returns methods_________________________________________________
    public int getHours() {
        return hours;
    }

    public Integer getId() {
        return id;
    }

    public int getMins() {
        return mins;
    }

    public boolean[] getRepeats() {
        return repeats;
    }

    public long getSnoozeTime() {
        return snoozeTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasRepeatDays() {
        // True when any of the seven weekday flags is set; an all-false array counts as
        // non-repeating in compareTo.
        if (this.repeats[0] || this.repeats[1] || this.repeats[2] || this.repeats[3] || this.repeats[4] || this.repeats[5] || this.repeats[6]) {
            return true;
        }
        return false;
    }

    public boolean isRepeatToday() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives index 0 to
        // 6; e.g. Wednesday is 4, which reads index 3.
        int currentWeekday = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK);
        return this.repeats[currentWeekday - 1];
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True only when the current hour and minute are strictly earlier than hours:mins; at the
     * exact minute, e.g. 7:30 against a 7:30 alarm, it returns false.
     */
    public boolean isBeforeAlarmToday() {
        Calendar currentTime = Calendar.getInstance();
        if (currentTime.get(Calendar.HOUR_OF_DAY) > this.hours) {
            return false;
        } else if (currentTime.get(Calendar.HOUR_OF_DAY) < this.hours) {
            return true;
        } else {
            if (currentTime.get(Calendar.MINUTE) < this.mins) {
                return true;
            }
            return false;
        }
    }

    public boolean isSnoozed() {
        return this.snoozeTime > 0;
    }

    /**
     * For an enabled reminder, hours:mins is scheduled today if still ahead, otherwise tomorrow;
     * the repeat days are not consulted here.
     */
    public void scheduleAlarm(Context context) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.isBeforeAlarmToday()) {
            this.scheduleToday(context);
        } else {
            this.scheduleTomorrow(context);
        }
    }

    public void scheduleToday(Context context) {
        AlarmScheduler.schedule(context, this.id, this.getTodayCalendar());
    }

    public void scheduleTomorrow(Context context) {
        AlarmScheduler.schedule(context, this.id, this.getTomorrowCalendar());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }

    public void setRepeats(boolean[] repeats) {
        this.repeats = repeats;
    }

    public void setSnoozeTime(long snoozeTime) {
        this.snoozeTime = snoozeTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
