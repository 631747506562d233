package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.reminders.dialog.BaseDialogFragment;

import live.wallpaper.phone.battery.info.R;

/**
 * Edits the time of one reminder; OK saves it and schedules the reminder again.
 */
public class TimeDialog extends BaseDialogFragment {

    private Reminder reminder;

    /** Android re-creates a shown dialog through this one, e.g. after a rotation. */
    public TimeDialog() {
        hasTitle = false;
    }

    public TimeDialog(Reminder reminder) {
        this();
        this.reminder = reminder;
        Bundle args = new Bundle();
        args.putInt("reminder_id", reminder.getId());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (reminder == null) {
            // Re-created: the reminder is read back by its id.
            reminder = AppDatabase.getInstance().reminderDao().getById(requireArguments().getInt("reminder_id"));
        }
        contentView = inflater.inflate(R.layout.dialog_time, container, false);
        TimePicker picker = contentView.findViewById(R.id.dialog_time_picker);
        picker.setIs24HourView(App.is24Hour);
        picker.setCurrentHour(reminder.getHours());
        picker.setCurrentMinute(reminder.getMins());
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            reminder.setHours(picker.getCurrentHour());
            reminder.setMins(picker.getCurrentMinute());
            AlarmRepository.getInstance().update(reminder).subscribe();
            reminder.scheduleAlarm(v.getContext());
            dismiss();
        });
        return contentView;
    }
}
