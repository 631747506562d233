package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.reminders.dialog.BaseDialogFragment;

import live.wallpaper.phone.battery.info.R;

/**
 * Edits the title (the spoken message) of one reminder; OK saves it and schedules it again.
 */
public class TitleDialog extends BaseDialogFragment {

    private Reminder reminder;

    /** Android re-creates a shown dialog through this one, e.g. after a rotation. */
    public TitleDialog() {
        hasTitle = false;
    }

    public TitleDialog(Reminder reminder) {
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
        contentView = inflater.inflate(R.layout.dialog_title, container, false);
        EditText input = contentView.findViewById(R.id.alarm_label);
        input.setText(reminder.getTitle());
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            reminder.setTitle(input.getText().toString());
            AlarmRepository.getInstance().update(reminder).subscribe();
            reminder.scheduleAlarm(v.getContext());
            dismiss();
        });
        return contentView;
    }
}
