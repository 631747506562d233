package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.reminders.dialog.BaseDialogFragment;

import live.wallpaper.phone.battery.info.R;

/**
 * Edits the title (the spoken message) of one reminder; OK saves it and schedules it again.
 */
public class TitleDialog extends BaseDialogFragment {

    private final Reminder reminder;

    public TitleDialog(Reminder reminder) {
        this.reminder = reminder;
        hasTitle = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
