/*
 * Shows a list of reminders as rows, each with its time, title, repeat days, an enable switch and
 * a delete button, and turns taps on those rows into edits. Each view holder listens to its own
 * views and finds its reminder by its current adapter position in the list passed to the
 * constructor. Toggling the switch writes the reminder through AlarmRepository and then schedules
 * or cancels its alarm. Tapping the time, title or repeat text opens a dialog on the shared
 * FragmentManager, and tapping the row opens SetAlarmActivity with the reminder's id. Delete asks
 * for confirmation first, and the alarm is cancelled from the repository's completion callback.
 */
package com.obrevo.deviceinfo.reminders.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevo.deviceinfo.SetAlarmActivity;
import com.obrevo.deviceinfo.editor.dialog.RepeatDialog;
import com.obrevo.deviceinfo.editor.dialog.TimeDialog;
import com.obrevo.deviceinfo.editor.dialog.TitleDialog;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.alarm.util.AlarmFormatter;

import java.util.ArrayList;

import live.wallpaper.phone.battery.info.R;

public class ReminderAdapter
        extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

    /**
     * Stored as given, not copied; getItemCount, onBindViewHolder and every listener index into
     * this same list.
     */
    private final ArrayList<Reminder> reminders;
    /**
     * Host for the time, title and repeat dialogs, each shown with a null tag.
     */
    private final FragmentManager fragmentManager;

    private void showTimeDialog(Reminder reminder) {
        TimeDialog timeDialog = new TimeDialog(reminder);
        timeDialog.show(fragmentManager, null);
    }

    public class ReminderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final LinearLayout rowLayout;
        private final TextView timeView;
        private final TextView titleView;
        private final TextView repeatView;
        private final SwitchCompat enableSwitch;
        private final View deleteButton;

        /**
         * Finds the row's views once and makes this holder the click listener of five of them, so
         * onClick tells them apart by view id; the switch listener is attached in bind instead.
         */
        public ReminderViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.rowItem);
            timeView = itemView.findViewById(R.id.txt_time);
            titleView = itemView.findViewById(R.id.txt_title);
            repeatView = itemView.findViewById(R.id.txt_repeat);
            enableSwitch = itemView.findViewById(R.id.sw_enable);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            rowLayout.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            repeatView.setOnClickListener(this);
            timeView.setOnClickListener(this);
            titleView.setOnClickListener(this);
        }

        /**
         * The repeat text is shown when the reminder is enabled or has repeat days, and is empty
         * only when both are false.
         */
        void bind(Reminder reminder) {
            timeView.setText(AlarmFormatter.formatTime(reminder));
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(reminder.getTitle());
            deleteButton.setVisibility(View.VISIBLE);
            repeatView.setText(reminder.isEnabled() || reminder.hasRepeatDays()
                    ? AlarmFormatter.getRepeatDays(repeatView.getContext(), reminder) : "");
            // No listener while the state is set, so a reused row does not write the reminder it
            // now shows.
            enableSwitch.setOnCheckedChangeListener(null);
            enableSwitch.setChecked(reminder.isEnabled());
            enableSwitch.setOnCheckedChangeListener(this);
            // Colors read the switch after setChecked, so they follow reminder.isEnabled(): an
            // accent-light background and white time when on, a primary-dark background and gray
            // time when off.
            rowLayout.setBackgroundColor(itemView.getResources()
                    .getColor(enableSwitch.isChecked() ? R.color.colorAccentLight : R.color.colorPrimaryDark)
            );
            timeView.setTextColor(itemView.getResources()
                    .getColor(enableSwitch.isChecked() ? R.color.white : R.color.text_gray_light)
            );
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            // The reminder is picked by the position read at the moment of the change, not the one
            // the row was bound at.
            Reminder reminder = reminders.get(getAdapterPosition());
            reminder.setEnabled(state);
            // Switching on and switching off both clear the snooze time to 0 before the reminder
            // is written.
            reminder.setSnoozeTime(0);
            // The update is subscribed without callbacks, so the alarm step below does not wait
            // for a result from it.
            AlarmRepository.getInstance().update(reminder).subscribe();
            Context context = compoundButton.getContext();
            if (state) {
                reminder.scheduleAlarm(context);
            } else {
                reminder.cancelAlarm(context);
            }
        }

        @SuppressLint("CheckResult")
        @Override
        public void onClick(View view) {
            // Read once here; the dialogs and both delete callbacks keep this reminder object, so
            // a later shift in the list does not change which reminder they act on.
            final Reminder reminder = reminders.get(getAdapterPosition());
            switch (view.getId()) {
                case R.id.rowItem:
                    // Only the reminder's id is passed to the editor.
                    SetAlarmActivity.openForEdit(view.getContext(), reminder.getId());
                    break;
                case R.id.txt_time:
                    showTimeDialog(reminder);
                    break;
                case R.id.txt_title: {
                    new TitleDialog(reminder).show(fragmentManager, null);
                }
                break;
                case R.id.txt_repeat: {
                    new RepeatDialog(reminder).show(fragmentManager, null);
                }
                break;
                case R.id.btn_delete:
                    // The builder is themed through a ContextThemeWrapper with AlertDialogTheme;
                    // Cancel only dismisses, while OK starts the delete.
                    new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), R.style.AlertDialogTheme))
                            .setTitle(view.getResources().getString(R.string.warning))
                            .setIcon(R.drawable.ic_warning)
                            .setMessage(view.getContext().getResources().getString(R.string.confirm_delete))
                            .setNegativeButton(view.getContext().getResources().getString(android.R.string.cancel),
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                            .setPositiveButton(view.getResources().getString(android.R.string.ok),
                                    (dialog, which) -> {
                                        // cancelAlarm is handed to subscribe as a callback rather
                                        // than called here.
                                        AlarmRepository.getInstance().delete(reminder)
                                                .subscribe(() -> reminder.cancelAlarm(view.getContext()));
                                        // The dialog closes right away and does not wait for the
                                        // delete to finish.
                                        dialog.dismiss();
                                    }).create()
                            .show();
                    break;
            }
        }
    }

    public ReminderAdapter(FragmentManager fragmentManager ,ArrayList<Reminder> reminders) {
        this.fragmentManager = fragmentManager;
        this.reminders = reminders;
    }


    @Override
    public void onBindViewHolder(final ReminderViewHolder holder, final int position) {
        final Reminder reminder = reminders.get(position);
        holder.bind(reminder);
    }


    @Override
    public ReminderViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_row_item, parent, false);

        return new ReminderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }
}
