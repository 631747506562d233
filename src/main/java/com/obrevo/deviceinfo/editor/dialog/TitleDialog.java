package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrevo.deviceinfo.reminder.model.Reminder;

import live.wallpaper.phone.battery.info.R;

/**
 * Edits the title (the spoken message) of one reminder; OK saves it and schedules it again.
 */
public class TitleDialog extends ReminderDialog {

    /** Android re-creates a shown dialog through this one, e.g. after a rotation. */
    public TitleDialog() {
    }

    public TitleDialog(Reminder reminder) {
        super(reminder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Reminder reminder = reminder();
        contentView = inflater.inflate(R.layout.dialog_title, container, false);
        EditText input = contentView.findViewById(R.id.alarm_label);
        input.setText(reminder.getTitle());
        bindButtons(() -> reminder.setTitle(input.getText().toString()));
        return contentView;
    }
}
