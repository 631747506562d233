package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevo.deviceinfo.reminder.model.Reminder;

import live.wallpaper.phone.battery.info.R;

/**
 * Edits the seven repeat days of one reminder (index 0 is Sunday); OK saves them and schedules
 * the reminder again.
 */
public class RepeatDialog extends ReminderDialog {

    private static final int[] DAY_IDS = {R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};

    /** Android re-creates a shown dialog through this one, e.g. after a rotation. */
    public RepeatDialog() {
    }

    public RepeatDialog(Reminder reminder) {
        super(reminder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Reminder reminder = reminder();
        contentView = inflater.inflate(R.layout.dialog_repeat, container, false);
        boolean[] repeats = reminder.getRepeats();
        for (int i = 0; i < DAY_IDS.length; i++) {
            contentView.findViewById(DAY_IDS[i]).setSelected(repeats[i]);
        }
        bindButtons(() -> {
            boolean[] days = new boolean[DAY_IDS.length];
            for (int i = 0; i < DAY_IDS.length; i++) {
                days[i] = contentView.findViewById(DAY_IDS[i]).isSelected();
            }
            reminder.setRepeats(days);
        });
        return contentView;
    }
}
