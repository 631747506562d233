package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.reminders.dialog.BaseDialogFragment;

import live.wallpaper.phone.battery.info.R;

/**
 * Edits the seven repeat days of one reminder (index 0 is Sunday); OK saves them and schedules
 * the reminder again.
 */
public class RepeatDialog extends BaseDialogFragment {

    private static final int[] DAY_IDS = {R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};

    private Reminder reminder;

    /** Android re-creates a shown dialog through this one, e.g. after a rotation. */
    public RepeatDialog() {
        hasTitle = false;
    }

    public RepeatDialog(Reminder reminder) {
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
        contentView = inflater.inflate(R.layout.dialog_repeat, container, false);
        boolean[] repeats = reminder.getRepeats();
        for (int i = 0; i < DAY_IDS.length; i++) {
            contentView.findViewById(DAY_IDS[i]).setSelected(repeats[i]);
        }
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            boolean[] days = new boolean[DAY_IDS.length];
            for (int i = 0; i < DAY_IDS.length; i++) {
                days[i] = contentView.findViewById(DAY_IDS[i]).isSelected();
            }
            reminder.setRepeats(days);
            AlarmRepository.getInstance().update(reminder).subscribe();
            reminder.scheduleAlarm(v.getContext());
            dismiss();
        });
        return contentView;
    }
}
