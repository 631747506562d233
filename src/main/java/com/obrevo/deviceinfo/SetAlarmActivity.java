/*
 * Creates a new reminder or edits an existing one, using a time picker, seven day toggles, a label
 * with a length counter, a spoken preview and a save button. When mode_extra equals MODE_EDIT, as
 * openForEdit sets it, the screen loads the reminder by id from Room on the main thread and fills
 * the widgets from it. Otherwise it starts from the current time, no days and an empty label.
 * Widget listeners keep hour, minute, selectedDays and label current. Save copies them into either
 * the loaded reminder (update) or a new one (insert), schedules the alarm when the repository call
 * completes, and closes the screen at once.
 */
package com.obrevo.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.alarm.util.RandomUtil;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.ui.views.SelectableButton;

import java.util.Calendar;

import util.ActivityNavigator;

/**
 * Activity for creating or editing reminders.
 */
public class SetAlarmActivity extends BaseActivity {

    /**
     * Any other value, including the 0 that getMode returns when the extra is absent, means create
     * mode.
     */
    private final static int MODE_EDIT = 1;

    private int hour;
    private int minute;
    /**
     * Indexes 0 to 6 match buttons day0 to day6; in edit mode the array is replaced by
     * reminder.getRepeats().
     */
    private boolean[] selectedDays = new boolean[]{false, false, false, false, false, false, false};
    /**
     * Stays empty until the label field changes or an edited reminder supplies its title.
     */
    private String label = "";

    /**
     * Non-null only in edit mode when the id lookup found a row; onSaveClicked uses this to choose
     * update or create.
     */
    private Reminder reminder;

    private void toggleDay6(View view) {
        // Copies the button's selected state at click time into its day slot.
        selectedDays[6] = view.isSelected();
    }

    private void playPreview(View view) {
        // Speaks the current unsaved label at volume 1.0f, so the user can hear it before saving.
        App.getInstance().speakWithVolume(label, 1.0f);
    }

    private void onSaveClicked(View view) {
        if (reminder != null) {
            updateReminder();
        } else {
            createReminder();
        }
    }

    private void toggleDay0(View view) {
        selectedDays[0] = view.isSelected();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int color = getResources().getColor(R.color.settings_header_background);
        setStatusBarColor(color);

        setContentView(R.layout.activity_set_alarm);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        if (getMode() == MODE_EDIT) {
            // With the default of -1 and the check for ids above 0, a missing extra or an id of 0
            // leaves reminder null, so the screen acts as create mode.
            int alarmId = getIntent().getIntExtra("extra_reminder_id", -1);
            if (alarmId > 0) {
                // A synchronous Room query on the main thread, which AppDatabase permits with
                // allowMainThreadQueries; a null result also means create mode.
                reminder = AppDatabase.getInstance().reminderDao().getById(alarmId);
            }
        }

        // Defaults to the current time of day, so opening at 14:05 gives hour 14 and minute 5.
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        if (reminder != null) {
            hour = reminder.getHours();
            minute = reminder.getMins();
        }

        SharedPreferences prefs = getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE);
        // Refreshes the shared App.is24Hour flag from "is24", keeping its current value when the
        // key is absent, before the picker reads it.
        App.is24Hour = prefs.getBoolean("is24", App.is24Hour);
        TimePicker timePicker = findViewById(R.id.time_picker);

        // The picker takes hours from 0 to 23 whether or not it shows a 24-hour view.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setIs24HourView(App.is24Hour);
        // If the user never touches the picker, save uses the prefilled hour and minute.
        timePicker.setOnTimeChangedListener(this::onTimeChanged);

        View openSettings = findViewById(R.id.open_alarm_settings);
        openSettings.setOnClickListener(this::openAlarmSettings);

        View play = findViewById(R.id.play);
        play.setOnClickListener(this::playPreview);

        View save = findViewById(R.id.save);
        save.setOnClickListener(this::onSaveClicked);

        if (reminder != null) {
            // Must come before the buttons below read selectedDays for their initial state.
            selectedDays = reminder.getRepeats();
        }

        SelectableButton day1 = findViewById(R.id.day1);
        day1.setOnClickListener(this::toggleDay1);
        // Each button shows the stored state for its index and writes back to the same index on
        // click.
        day1.setSelected(selectedDays[1]);

        SelectableButton day2 = findViewById(R.id.day2);
        day2.setOnClickListener(this::toggleDay2);
        day2.setSelected(selectedDays[2]);

        SelectableButton day3 = findViewById(R.id.day3);
        day3.setOnClickListener(this::toggleDay3);
        day3.setSelected(selectedDays[3]);

        SelectableButton day4 = findViewById(R.id.day4);
        day4.setOnClickListener(this::toggleDay4);
        day4.setSelected(selectedDays[4]);

        SelectableButton day5 = findViewById(R.id.day5);
        day5.setOnClickListener(this::toggleDay5);
        day5.setSelected(selectedDays[5]);

        SelectableButton day6 = findViewById(R.id.day6);
        day6.setOnClickListener(this::toggleDay6);
        day6.setSelected(selectedDays[6]);

        SelectableButton day0 = findViewById(R.id.day0);
        day0.setOnClickListener(this::toggleDay0);
        day0.setSelected(selectedDays[0]);

        if (reminder != null) {
            label = reminder.getTitle();
        }

        final TextView counter = findViewById(R.id.counter);
        EditText labelInput = findViewById(R.id.alarm_label);

        if (reminder != null) {
            // The watcher is added only after this setText, so the counter is filled by hand here;
            // the title "Pills", for example, gives "(5/100)".
            counter.setText("(" + label.length() + "/100)");
            labelInput.setText(label);
        }

        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length over 100 after every edit, so 12 characters gives "(12/100)".
                counter.setText("(" + s.length() + "/100)");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Updated after each edit, so preview and save always use the latest text.
                label = editable.toString();
            }
        });
    }

    private void toggleDay1(View view) {
        selectedDays[1] = view.isSelected();
    }

    private void scheduleNewReminder(Reminder r) throws Exception {
        // This runs from the insert completion, which may come after closeScreen has finished the
        // activity; the application context stays valid after that.
        r.scheduleAlarm(getApplicationContext());
    }

    private void rescheduleExistingReminder() throws Exception {
        reminder.scheduleAlarm(getApplicationContext());
    }

    private void toggleDay2(View view) {
        selectedDays[2] = view.isSelected();
    }

    private void toggleDay3(View view) {
        selectedDays[3] = view.isSelected();
    }

    private void toggleDay4(View view) {
        selectedDays[4] = view.isSelected();
    }

    private void toggleDay5(View view) {
        selectedDays[5] = view.isSelected();
    }

    /**
     * Creates a new reminder and saves it.
     */
    private void createReminder() {
        // New reminders always start enabled, with an id from RandomUtil.randomCode().
        Reminder reminder = new Reminder(RandomUtil.randomCode(), label, hour, minute, selectedDays, true);

        // Scheduling waits for the insert to complete, but closeScreen runs right after subscribe
        // without waiting, so the screen may close while the insert is still pending.
        AlarmRepository.getInstance()
                .insert(reminder)
                .subscribe(() -> {
                    scheduleNewReminder(reminder);
                });
        closeScreen();
    }

    /**
     * Opens the screen in edit mode for the given reminder id; an id of 0 or below is not loaded,
     * so the screen opens as create.
     */
    public static void openForEdit(Context context, int id) {
        Intent intent = new Intent(context, SetAlarmActivity.class);
        intent.putExtra("mode_extra", MODE_EDIT);
        intent.putExtra("extra_reminder_id", id);
        context.startActivity(intent);
    }

    /**
     * Updates an existing reminder and reschedules it.
     */
    private void updateReminder() {
        // Guards direct calls, because onSaveClicked already routes a null reminder to
        // createReminder.
        if (reminder == null) {
            return;
        }
        // Edits the loaded object in place; the repository update then saves these values, and the
        // alarm is rescheduled only after that update completes.
        reminder.setTitle(label);
        reminder.setHours(hour);
        reminder.setMins(minute);
        reminder.setRepeats(selectedDays);

        AlarmRepository.getInstance()
                .update(reminder)
                .subscribe(() -> {
                    rescheduleExistingReminder();
                });
        closeScreen();
    }

    private void closeScreen() {
        // ActivityNavigator.navigateBack runs before finish, which is the same order onBackPressed
        // uses.
        ActivityNavigator.navigateBack(this);
        finish();
    }

    private int getMode() {
        return getIntent().getIntExtra("mode_extra", 0);
    }

    private void onTimeChanged(TimePicker timePicker, int hourOfTheDay, int minute) {
        // The picker passes hourOfTheDay in the range 0 to 23, which is stored exactly as a new or
        // updated reminder will save it.
        this.hour = hourOfTheDay;
        this.minute = minute;
    }

    private void openAlarmSettings(View view) {
        startActivity(new Intent(this, AlarmSettingsActivity.class));
    }

    @Override
    public void onBackPressed() {
        ActivityNavigator.navigateBack(this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like Back, and true is returned for every item.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
