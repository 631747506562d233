package com.obrevo.deviceinfo.editor.dialog;

import android.os.Bundle;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.reminders.dialog.BaseDialogFragment;

import live.wallpaper.phone.battery.info.R;

/**
 * A dialog that edits one field of a reminder. The reminder's id travels in the arguments, so a
 * dialog that Android re-creates (e.g. after a rotation) reads the reminder back.
 */
abstract class ReminderDialog extends BaseDialogFragment {

    protected Reminder reminder;

    ReminderDialog() {
        hasTitle = false;
    }

    ReminderDialog(Reminder reminder) {
        this();
        this.reminder = reminder;
        Bundle args = new Bundle();
        args.putInt("reminder_id", reminder.getId());
        setArguments(args);
    }

    protected Reminder reminder() {
        if (reminder == null) {
            reminder = AppDatabase.getInstance().reminderDao().getById(requireArguments().getInt("reminder_id"));
        }
        return reminder;
    }

    /**
     * Saves the edited reminder, schedules it again and closes; cancel only closes.
     */
    protected void bindButtons(Runnable applyEdit) {
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            applyEdit.run();
            AlarmRepository.getInstance().update(reminder).subscribe();
            reminder.scheduleAlarm(v.getContext());
            dismiss();
        });
    }
}
