package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.reminder.model.Reminder;

import live.wallpaper.phone.battery.info.R;

/**
 * Edits the time of one reminder; OK saves it and schedules the reminder again.
 */
public class TimeDialog extends ReminderDialog {

    /** Android re-creates a shown dialog through this one, e.g. after a rotation. */
    public TimeDialog() {
    }

    public TimeDialog(Reminder reminder) {
        super(reminder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Reminder reminder = reminder();
        contentView = inflater.inflate(R.layout.dialog_time, container, false);
        TimePicker picker = contentView.findViewById(R.id.dialog_time_picker);
        picker.setIs24HourView(App.is24Hour);
        picker.setCurrentHour(reminder.getHours());
        picker.setCurrentMinute(reminder.getMins());
        bindButtons(() -> {
            reminder.setHours(picker.getCurrentHour());
            reminder.setMins(picker.getCurrentMinute());
        });
        return contentView;
    }
}
