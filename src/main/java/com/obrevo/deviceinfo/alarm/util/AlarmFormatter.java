/*
 * Works out when reminders fire next and turns that into display text. findNextAlarm picks the
 * earliest active reminder by comparing getNextTriggerMillis values. That method and getLabel both
 * rely on daysUntilNext, which walks the weekly repeats array forward from today. Snoozed
 * reminders short-circuit to their snooze time or the "snoozed" label, and reminders without
 * repeat days resolve to today or tomorrow through isBeforeAlarmToday. formatTime and
 * getRepeatDays render the clock time and the selected weekdays. Most methods log exceptions and
 * fall back to null, an empty string or the days counted so far.
 */
package com.obrevo.deviceinfo.alarm.util;

import android.content.Context;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import live.wallpaper.phone.battery.info.R;

public class AlarmFormatter {

    /**
     * Locale.ENGLISH fixes the AM/PM marker and the digits whatever the device language is.
     */
    private static final SimpleDateFormat time12Format = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    private static final SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /**
     * Returns the active reminder with the smallest next trigger time, or null when the list is
     * empty or none is enabled or snoozed. A disabled but snoozed reminder still counts. Because
     * the comparison is strict, a tie keeps the reminder that came first.
     */
    public static Reminder findNextAlarm(List<Reminder> reminders) {
        Reminder result = null;

        try {
            for (Reminder reminder : reminders) {

                if (!reminder.isEnabled() && !reminder.isSnoozed()) {
                    continue;
                }

                if (result == null) {
                    result = reminder;
                    continue;
                }

                // The current best's trigger time is recomputed on every pass rather than stored.
                long resultMillis = getNextTriggerMillis(result);
                long reminderMillis = getNextTriggerMillis(reminder);

                if (reminderMillis < resultMillis) {
                    result = reminder;
                }
            }
        } catch (Throwable e) {
            // An exception, such as a null list or one thrown from getNextTriggerMillis, is
            // logged, and the best reminder found so far is returned.
            Logger.error(e);
        }

        return result;
    }

    public static String formatTime(Reminder reminder) {
        // App.is24Hour picks the pattern, e.g. a 19:05 alarm shows as "07:05 PM" or "19:05".
        SimpleDateFormat format = App.is24Hour ? time24Format : time12Format;
        return format.format(toDate(reminder));
    }

    // Counts the days from today until the next selected repeat day
    private static int daysUntilNext(Reminder reminder) {
        // The repeat array is indexed from Sunday (0) to Saturday (6), i.e. Calendar.DAY_OF_WEEK -
        // 1; days counts the days added.
        int days = 0;

        try {
            Calendar calendar = Calendar.getInstance();

            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // When today is a repeat day but isBeforeAlarmToday is false, the search starts
            // tomorrow. Example: on Wednesday (DAY_OF_WEEK 4) with Wednesday and Friday selected,
            // it starts at Thursday with days 1, finds index 4 false, moves to Friday with days 2,
            // finds index 5 true and returns 2.
            if (reminder.isRepeatToday() && !reminder.isBeforeAlarmToday()) {
                currentDayOfWeek += 1;
                days += 1;

                // Wraps from Saturday (7) back to Sunday (1).
                if (currentDayOfWeek > 7) {
                    currentDayOfWeek = 1;
                }
            }

            while (!reminder.getRepeats()[currentDayOfWeek - 1]) {

                // Stops the walk once days reaches 8, so an all-false array returns 8 instead of
                // looping forever.
                if (days >= 8) {
                    break;
                }

                currentDayOfWeek += 1;
                days += 1;

                if (currentDayOfWeek > 7) {
                    currentDayOfWeek = 1;
                }
            }
        } catch (Throwable e) {
            // An exception, such as a repeats array shorter than seven entries, is logged, and the
            // days counted so far are returned.
            Logger.error(e);
        }

        return days;
    }

    /**
     * Chooses "snoozed", today, tomorrow or a weekday name for the next firing, and returns an
     * empty string on an exception.
     */
    public static String getLabel(Context context, Reminder reminder) {

        try {

            if (reminder.isSnoozed()) {
                return context.getResources().getString(R.string.snoozed);
            }

            if (!reminder.hasRepeatDays()) {
                return context.getResources().getString(reminder.isBeforeAlarmToday() ? R.string.today : R.string.tomorrow);
            }

            int daysUntilNext = daysUntilNext(reminder);

            if (daysUntilNext == 0) {
                return context.getResources().getString(R.string.today);
            }

            if (daysUntilNext == 1) {
                return context.getResources().getString(R.string.tomorrow);
            }

            Calendar calendar = Calendar.getInstance();
            // Converts the offset into a weekday, e.g. Friday (6) plus 3 days gives 9, which wraps
            // to 2, Monday. A value still above 7 after one subtraction (Saturday plus 8 days
            // gives 8) matches no case, so the method returns the empty string.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) + daysUntilNext;
            if (dayOfWeek > 7) {
                dayOfWeek -= 7;
            }

            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    return context.getString(R.string.SUNDAY);
                case Calendar.MONDAY:
                    return context.getString(R.string.MONDAY);
                case Calendar.TUESDAY:
                    return context.getString(R.string.TUESDAY);
                case Calendar.WEDNESDAY:
                    return context.getString(R.string.WEDNESDAY);
                case Calendar.THURSDAY:
                    return context.getString(R.string.THURSDAY);
                case Calendar.FRIDAY:
                    return context.getString(R.string.FRIDAY);
                case Calendar.SATURDAY:
                    return context.getString(R.string.SATURDAY);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

        return "";
    }

    /**
     * No exception is caught here, so failures reach the caller; findNextAlarm catches them. A
     * repeating reminder's time is today's date moved forward by daysUntilNext, with the
     * reminder's hour and minute and zeroed seconds.
     */
    public static long getNextTriggerMillis(Reminder reminder) {
        if (reminder.isSnoozed()) {
            return reminder.getSnoozeTime();
        }

        if (!reminder.hasRepeatDays()) {
            Calendar calendar = reminder.isBeforeAlarmToday() ? reminder.getTodayCalendar() : reminder.getTomorrowCalendar();
            return calendar.getTimeInMillis();
        } else {
            Calendar calendar = Calendar.getInstance();
            int daysUntilNext = daysUntilNext(reminder);

            // Adding to DAY_OF_YEAR rolls over month and year boundaries, e.g. 30 December plus 3
            // days gives 2 January.
            calendar.add(Calendar.DAY_OF_YEAR, daysUntilNext);
            calendar.set(Calendar.HOUR_OF_DAY, reminder.getHours());
            calendar.set(Calendar.MINUTE, reminder.getMins());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        }
    }

    /**
     * Lists the selected days from Monday to Sunday. With three or more days selected it uses the
     * repeat_* short names; with one or two it uses full weekday names.
     */
    public static String getRepeatDays(Context context, Reminder reminder) {
        String result = "";

        try {
            if (!reminder.hasRepeatDays()) {
                return context.getResources().getString(reminder.isBeforeAlarmToday() ? R.string.today : R.string.tomorrow);
            }

            boolean[] repeatDays = reminder.getRepeats();

            StringBuilder options = new StringBuilder();

            int selectedCount = 0;
            for (boolean repeat : repeatDays) {
                if (repeat) {
                    selectedCount++;
                }
            }

            if (repeatDays[1]) {
                options.append(",  ");
                options.append(context.getResources().getString(selectedCount > 2 ? R.string.repeat_mon : R.string.MONDAY));
            }
            if (repeatDays[2]) {
                options.append(",  ");
                options.append(context.getResources().getString(selectedCount > 2 ? R.string.repeat_tue : R.string.TUESDAY));
            }
            if (repeatDays[3]) {
                options.append(",  ");
                options.append(context.getResources().getString(selectedCount > 2 ? R.string.repeat_wed : R.string.WEDNESDAY));
            }
            if (repeatDays[4]) {
                options.append(",  ");
                options.append(context.getResources().getString(selectedCount > 2 ? R.string.repeat_thu : R.string.THURSDAY));
            }
            if (repeatDays[5]) {
                options.append(",  ");
                options.append(context.getResources().getString(selectedCount > 2 ? R.string.repeat_fri : R.string.FRIDAY));
            }
            if (repeatDays[6]) {
                options.append(",  ");
                options.append(context.getResources().getString(selectedCount > 2 ? R.string.repeat_sat : R.string.SATURDAY));
            }
            if (repeatDays[0]) {
                options.append(",  ");
                options.append(context.getResources().getString(selectedCount > 2 ? R.string.repeat_sun : R.string.SUNDAY));
            }

            // Every entry was prefixed with a comma and two spaces. replaceFirst removes the first
            // comma and one space, so ",  Mon,  Wed" becomes " Mon,  Wed".
            result = options.toString().replaceFirst(", ", "");
        } catch (Throwable e) {
            Logger.error(e);
        }

        return result;
    }

    /**
     * A snoozed reminder shows its snooze time. Otherwise today's date gets the reminder's hour
     * and minute; seconds keep their current value, which neither time pattern shows.
     */
    private static Date toDate(Reminder reminder) {
        if (reminder.isSnoozed()) {
            return new Date(reminder.getSnoozeTime());
        }

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, reminder.getHours());
        calendar.set(Calendar.MINUTE, reminder.getMins());

        return calendar.getTime();
    }
}
