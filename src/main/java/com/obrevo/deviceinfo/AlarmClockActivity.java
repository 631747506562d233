/*
 * Runs the full-screen ringing screen for one reminder, loaded by the id in the launching intent.
 * It shows text art picked at random every five seconds, plays the alarm sound, and waits for
 * snooze or dismiss. These can come from the slider, the shake detector, the volume keys, screen
 * on/off broadcasts, or timed auto actions, as App settings allow. snooze and dismiss share the
 * same teardown of player, receiver, detector and pending mainHandler callbacks; snooze keeps the
 * screen with a countdown and reschedules the reminder, while dismiss resets any snooze and
 * finishes. onCreate sets up the handlers and wake lock, and onDestroy releases them.
 */
package com.obrevo.deviceinfo;

import static android.content.Intent.ACTION_SCREEN_OFF;
import static android.content.Intent.ACTION_SCREEN_ON;
import static android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.obrevo.deviceinfo.alarm.repository.AlarmRepository;
import com.obrevo.deviceinfo.alarm.util.AlarmPlayer;
import com.obrevo.deviceinfo.alarm.util.AlarmScheduler;
import com.obrevo.deviceinfo.alarm.util.ShakeDetector;
import com.obrevo.deviceinfo.module.data.room.AppDatabase;
import com.obrevo.deviceinfo.reminder.model.Reminder;
import com.obrevo.deviceinfo.ui.views.CircleButton;
import com.obrevo.deviceinfo.ui.views.SlideActionView;

import java.util.Calendar;
import java.util.Random;

import com.obrevo.Logger;

public class AlarmClockActivity extends AppCompatActivity {

    /**
     * Art frames shown one at a time in the art view, which uses a font from the assets.
     */
    private static final String[] artFrames = new String[]{
            "▕▔╲┊┊┊┊┊┊┊┊┊╱▔▏\n" +
                    "┊╲┈╲╱▔▔▔▔▔╲╱┈╱\n" +
                    "┊┊╲┈╭╮┈┈┈╭╮┈╱┊\n" +
                    "┊┊╱┈╰╯┈▂┈╰╯┈╲┊\n" +
                    "┊┊▏╭╮▕━┻━▏╭╮▕┊\n" +
                    "┊┊╲╰╯┈╲▂╱┈╰╯╱┊\n",
            "┈┈╭━╱▔▔▔▔╲━╮┈┈┈\n" +
                    "┈┈╰╱╭▅╮╭▅╮╲╯┈┈┈\n" +
                    "╳┈┈▏╰┈▅▅┈╯▕┈┈┈┈\n" +
                    "┈┈┈╲┈╰━━╯┈╱┈┈╳┈\n" +
                    "┈┈┈╱╱▔╲╱▔╲╲┈┈┈┈\n" +
                    "┈╭━╮▔▏┊┊▕▔╭━╮┈╳\n" +
                    "┈┃┊┣▔╲┊┊╱▔┫┊┃┈┈\n" +
                    "┈╰━━━━╲╱━━━━╯┈╳\n",
            "╭━━━╮┈┈╱╲┈┈┈╱╲\n" +
                    "┃╭━━╯┈┈▏▔▔▔▔▔▕\n" +
                    "┃╰━━━━━▏╭▆┊╭▆▕\n" +
                    "╰┫╯╯╯╯╯▏╰╯▼╰╯▕\n" +
                    "┈┃╯╯╯╯╯▏╰━┻━╯▕\n" +
                    "┈╰┓┏┳━┓┏┳┳━━━╯\n" +
                    "┈┈┃┃┃┈┃┃┃┃┈┈┈┈\n" +
                    "┈┈┗┻┛┈┗┛┗┛┈┈┈┈\n",
            "┈┈╱╲┈┈┈╱╲┈┈╭━╮┈\n" +
                    "┈╱╱╲╲__╱╱╲╲┈╰╮┃┈\n" +
                    "┈▏┏┳╮┈╭┳┓▕┈┈┃┃┈\n" +
                    "┈▏╰┻┛▼┗┻╯▕┈┈┃┃┈\n" +
                    "┈╲┈┈╰┻╯┈┈╱▔▔┈┃┈\n" +
                    "┈┈╰━┳━━━╯┈┈┈┈┃┈\n" +
                    "┈┈┈┈┃┏┓┣━━┳┳┓┃┈\n" +
                    "┈┈┈┈┗┛┗┛┈┈┗┛┗┛┈\n",
            "┈╭━━━━━━━━━━━╮┈ \n" +
                    "╭╯┈╭━━╮┈╭━━╮┈╰╮ \n" +
                    "┃┈┃┃╭╮┃┈┃╭╮┃┃┈┃ \n" +
                    "┃┈┃┻┻┻┛┈┗┻┻┻┃┈┃ \n" +
                    "┃┈┃╭╮┈◢▇◣┈╭╮┃┈┃ \n" +
                    "╰┳╯┃╰━━┳┳┳╯┃╰┳╯ \n" +
                    "┈┃┈╰━━━┫┃┣━╯┈┃┈ \n" +
                    "┈┃┈┈┈┈┈╰━╯┈┈┈┃┈\n",
            "╱▏┈┈┈┈┈┈▕╲▕╲┈┈┈\n" +
                    "▏▏┈┈┈┈┈┈▕▏▔▔╲┈┈\n" +
                    "▏╲┈┈┈┈┈┈╱┈▔┈▔╲┈\n" +
                    "╲▏▔▔▔▔▔▔╯╯╰┳━━▀\n" +
                    "┈▏╯╯╯╯╯╯╯╯╱┃┈┈┈\n" +
                    "┈┃┏┳┳━━━┫┣┳┃┈┈┈\n" +
                    "┈┃┃┃┃┈┈┈┃┃┃┃┈┈┈\n" +
                    "┈┗┛┗┛┈┈┈┗┛┗┛┈┈┈\n",
            "┈┏━╮╭━┓┈╭━━━━╮\n" +
                    "┈┃┏┗┛┓┃╭┫ⓞⓘⓝⓚ┃\n" +
                    "┈╰┓▋▋┏╯╯╰━━━━╯\n" +
                    "╭━┻╮╲┗━━━━╮╭╮┈\n" +
                    "┃▎▎┃╲╲╲╲╲╲┣━╯┈\n" +
                    "╰━┳┻▅╯╲╲╲╲┃┈┈┈\n" +
                    "┈┈╰━┳┓┏┳┓┏╯┈┈┈\n" +
                    "┈┈┈┈┗┻┛┗┻┛┈┈┈┈\n",
            "┈┈┈┈╱▔▔▔▔▔╲┈╱▔╲\n" +
                    "┈┈┈┈▏┈┈▏╭╮▕┈▏╳▕\n" +
                    "┈┈┈┈▏┈┈▏┈┈▕┈╲▂╱\n" +
                    "┈╱▔▔╲▂╱╲▂▂┈╲▂▏▏\n" +
                    "╭▏┈┈┈┈┈┈┈▏╲▂▂╱┈\n" +
                    "┃▏┈┈┈┈▏┈┈▏┈┈┈┈┈\n" +
                    "╯▏┈╲╱▔╲▅▅▏┈┈┈┈┈\n" +
                    "┈╲▅▅▏▕▔▔▔▔▏┈┈┈┈\n",
            "________@@___@@_________\n" +
                    "________@@___@@_________\n" +
                    "________@@___@@_________\n" +
                    "_@_____ @@___@@______@__\n" +
                    "_@_____ @@___@@_____@__\n" +
                    "__@_________________@___\n" +
                    "___@_______________@____\n" +
                    "_____@___________@______\n" +
                    "________@@@@@@________\n",
            "┈┈┈╲┈┈┈┈╱\n" +
                    "┈┈┈╱▔▔▔▔╲\n" +
                    "┈┈┃┈▇┈┈▇┈┃\n" +
                    "╭╮┣━━━━━━┫╭╮\n" +
                    "┃┃┃┈┈┈┈┈┈┃┃┃\n" +
                    "╰╯┃┈┈┈┈┈┈┃╰╯\n" +
                    "┈┈╰┓┏━━┓┏╯\n" +
                    "┈┈┈╰╯┈┈╰╯\n",
            "┈╱▔╲▂╱╱╱╱▂╱▔╲┈┈\n" +
                    "▕▔╲┈╱▔╲┈┈╱╲╱▔▏┈\n" +
                    "▕▏┈▏╱▉╲┈┈╱▉╲▕▏┈\n" +
                    "┈╲▃▏▔▔▔╲▂▂▂▕╱┈┈\n" +
                    "┈┈┈▏┊┊┳┊╲▂╱┳▏┈┈\n" +
                    "┈┈▕╲▂┊╰━━┻━╱┈┈┈\n" +
                    "┈┈╱┈┈▔▔╲▂▂╱╲┈┈┈\n",
    };

    /**
     * Null when no reminder matches the intent id; the sound is then not started.
     */
    private Reminder alarm;
    private SlideActionView slideAction;
    private CircleButton dismissButton;
    private TextView countdownView;
    /**
     * Carries the delayed auto-dismiss, auto-snooze and receiver registration. It is emptied by
     * snooze, dismiss and onDestroy.
     */
    private Handler mainHandler;
    /**
     * Runs only the art loop; snooze leaves it running, dismiss and onDestroy stop it.
     */
    private Handler animationHandler;
    private ShakeDetector motionDetector;
    /**
     * Non-null only while registered; reset to null after unregistering so that later teardown
     * does not unregister it again, which Android rejects with an exception.
     */
    private ScreenStateReceiver screenReceiver;
    /**
     * A partial wake lock acquired in onCreate without a timeout and released only in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    @SuppressLint("SetTextI18n")
    private void snooze(Reminder reminder) {
        try {
            // An already snoozed alarm ignores further snooze triggers, so the countdown and the
            // schedule are not restarted.
            if (reminder.isSnoozed()) {
                return;
            }

            AlarmPlayer.stop();

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }

            if (motionDetector != null) {
                motionDetector.stop();
            }

            // Drops pending auto-dismiss, auto-snooze and the delayed receiver registration, so no
            // timed action fires on the snoozed screen.
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }

            // The slider gives way to the dismiss button, which now ends the alarm, while the
            // countdown runs.
            slideAction.setVisibility(View.INVISIBLE);
            dismissButton.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.VISIBLE);

            // Minutes are turned into milliseconds with a one-second tick; for example, 5 minutes
            // gives 300000 ms.
            new CountDownTimer(App.snoozeDuration * 60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 125000 ms left gives minutes 2 and seconds 5, shown as "02:05"; 100
                    // minutes or more prints three digits.
                    long minutes = millisUntilFinished / 60000;
                    long seconds = (millisUntilFinished / 1000) % 60;
                    String min = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
                    String sec = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
                    String timerFormat = min + ":" + sec;
                    countdownView.setText(timerFormat);
                }

                @Override
                public void onFinish() {
                }
            }.start();

            // Measured from now, like the countdown, so the shown time and the new ring time
            // agree.
            Calendar snoozeTime = getSnoozeTime();
            reminder.setSnoozeTime(snoozeTime.getTimeInMillis());

            // The database write is started and not awaited; scheduling goes ahead whether it
            // succeeds or not.
            AlarmRepository.getInstance()
                    .update(reminder)
                    .subscribe();

            // The reminder's id identifies which reminder rings again at the snooze time.
            AlarmScheduler.schedule(getApplicationContext(), reminder.getId(), snoozeTime);

            slideAction.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        } catch (Throwable t) {
            // Any failure is only logged, and the screen stays open.
            Logger.error(t);
        }
    }

    /**
     * Unlike snooze, it has no guard against a repeat call and also stops the art loop, since the
     * screen closes.
     */
    private void dismiss(Reminder reminder) {
        try {
            AlarmPlayer.stop();

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }

            if (motionDetector != null) {
                motionDetector.stop();
            }

            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }

            if (animationHandler != null) {
                animationHandler.removeCallbacksAndMessages(null);
            }

            // Only a snoozed alarm is written back, with its snooze time reset to 0. Its pending
            // snooze broadcast gives way to its regular schedule; a one-time alarm, already turned
            // off, schedules nothing.
            if (reminder.isSnoozed()) {
                reminder.setSnoozeTime(0);
                reminder.scheduleAlarm(getApplicationContext());
                AlarmRepository.getInstance()
                        .update(reminder)
                        .subscribe();
            }

            // The haptic pulse comes from the slider view whatever triggered the dismiss.
            slideAction.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            finish();

        } catch (Throwable t) {
            Logger.error(t);
            // The screen closes even when the alarm is missing or its update fails, since back
            // cannot close it.
            finish();
        }
    }

    /**
     * Calendar.add carries into hours and days; for example, 23:58 plus 5 minutes gives 00:03 the
     * next day.
     */
    private Calendar getSnoozeTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, App.snoozeDuration);
        return calendar;
    }

    private void showRandomArt(final TextView artView) {
        // Each pick is uniform over all frames, so the same frame can appear twice in a row.
        int index = new Random().nextInt(artFrames.length);
        final String frame = artFrames[index];
        artView.setText(frame);
        // Re-posts itself every 5000 ms until animationHandler is cleared, which dismiss and
        // onDestroy do.
        animationHandler.postDelayed(artRunnable, 5000);
    }

    /**
     * Assigned in onCreate before its first post; it holds the art view so each run can re-post
     * itself.
     */
    Runnable artRunnable;

    /**
     * When the reported visibility no longer has the fullscreen flag, meaning the system bars came
     * back, the full immersive flags are set again; otherwise nothing changes.
     */
    private static void keepImmersive(View view, int flags, int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            view.setSystemUiVisibility(flags);
        }
    }

    private void onDismissClick(View view) {
        dismiss(alarm);
    }

    /**
     * If auto-snooze fires first, snooze clears this pending call; if this fires first, the screen
     * finishes.
     */
    private void autoDismiss() {
        dismiss(alarm);
    }

    private void autoSnooze() {
        snooze(alarm);
    }

    /**
     * With both settings on, dismiss wins, so a dismissed alarm is not snoozed to ring again.
     */
    private void handleMotion() {
        if (App.dismissShaking) {
            dismiss(alarm);
        } else if (App.snoozeShaking) {
            snooze(alarm);
        }
    }

    /**
     * Runs 3000 ms after onCreate, so screen changes in the first three seconds do not trigger
     * anything. It registers only when a power-button setting is on.
     */
    private void registerScreenReceiver() {
        if (App.snoozePowerButton || App.dismissPowerButton) {
            screenReceiver = new ScreenStateReceiver(this, alarm);

            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(ACTION_SCREEN_ON);
            screenStateFilter.addAction(ACTION_SCREEN_OFF);

            registerReceiver(screenReceiver, screenStateFilter);
        }
    }

    /**
     * Back is swallowed, so the alarm ends only through snooze or dismiss.
     */
    @Override
    public void onBackPressed() {
        // no op
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);

        // The window shows over the lock screen, wakes the display and keeps it on while ringing.
        getWindow().addFlags(FLAG_SHOW_WHEN_LOCKED
                | FLAG_DISMISS_KEYGUARD
                | FLAG_KEEP_SCREEN_ON
                | FLAG_TURN_SCREEN_ON);

        // Created on the main thread, so both handlers run their callbacks on the main looper.
        mainHandler = new Handler();
        animationHandler = new Handler();

        TextView artView = findViewById(R.id.art);
        artView.setTextSize(13);
        artView.setTypeface(Typeface.createFromAsset(getAssets(), "myfont.ttf"));

        artRunnable = () -> showRandomArt(artView);

        // The first frame appears at once; each run then schedules the next one 5000 ms later.
        animationHandler.post(artRunnable);

        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                visibility -> keepImmersive(decorView, SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY, visibility));

        // If this fails, wakeLock stays null and onDestroy skips the release.
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmClock::WakelockAlarm");
            wakeLock.acquire();
        } catch (Throwable t) {
            Logger.error(t);
        }

        // Keeps the current orientation, so rotating the device does not recreate the ringing
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // A missing extra gives id 0. The lookup runs on the main thread and returns null when no
        // reminder matches.
        int id = getIntent().getIntExtra("extra_reminder_id", 0);
        alarm = AppDatabase.getInstance().reminderDao().getById(id);

        countdownView = findViewById(R.id.countdown);
        countdownView.setVisibility(View.INVISIBLE);

        dismissButton = findViewById(R.id.dismiss);
        dismissButton.setVisibility(View.INVISIBLE);
        dismissButton.setOnClickListener(this::onDismissClick);

        slideAction = findViewById(R.id.slide_action);
        slideAction.setVisibility(View.VISIBLE);

        slideAction.setLeftIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_snooze, getTheme()));
        slideAction.setRightIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_close_white, getTheme()));

        // Sliding left snoozes and sliding right dismisses, matching the snooze and close icons
        // set above.
        slideAction.setListener(new SlideActionView.Listener() {

            @Override
            public void onSlideLeft() {
                snooze(alarm);
            }

            @Override
            public void onSlideRight() {
                dismiss(alarm);
            }
        });

        // autoDismiss is in milliseconds. If that long has already passed since the alarm time, it
        // dismisses at once. Otherwise the full delay counts from now, not from the alarm time.
        // Example: 600000 with 4 minutes elapsed dismisses 10 minutes from now. A missing alarm
        // counts from now.
        if (App.automaticDismiss > 0) {
            long alarmMillis = alarm != null ? alarm.getTodayCalendar().getTimeInMillis() : System.currentTimeMillis();
            long current = Calendar.getInstance().getTimeInMillis();
            long elapsed = current - alarmMillis;
            if (elapsed >= App.automaticDismiss) {
                dismiss(alarm);
                // Returning here skips auto-snooze, the shake detector, the receiver and the
                // sound, since dismiss has already finished the screen.
                return;
            }
            mainHandler.postDelayed(this::autoDismiss, App.automaticDismiss);
        }

        if (App.automaticSnooze > 0) {
            // Counted in milliseconds from now, with no check against the alarm time.
            mainHandler.postDelayed(this::autoSnooze, App.automaticSnooze);
        }

        motionDetector = new ShakeDetector(getApplicationContext());
        motionDetector.setListener(this::handleMotion);
        motionDetector.start();

        mainHandler.postDelayed(this::registerScreenReceiver, 3000);

        // The reminder's title is passed to the player with the sound start.
        if (alarm != null) {
            AlarmPlayer.start(getApplicationContext(), alarm.getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A screen closed while ringing, as by a new alarm, stops listening and animating; the
        // sound goes on for the screen that replaces it.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (motionDetector != null) {
            motionDetector.stop();
        }
        mainHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);

        // Releases the lock taken in onCreate; it was acquired without a timeout, so this is its
        // only release.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys act alike. With both settings on, snooze runs first and then dismiss
        // finds the alarm snoozed, resets it and closes the screen.
        if (keyCode == KEYCODE_VOLUME_DOWN || keyCode == KEYCODE_VOLUME_UP) {
            if (App.snoozeVolumeButtons) {
                snooze(alarm);
            }

            if (App.dismissByVolume) {
                dismiss(alarm);
            }
        }
        // The key is still passed on, so the default volume handling also runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new alarm intent replaces this screen with a fresh one built from a copy of the
        // intent; onDestroy tears this one down.
        finish();
        startActivity(new Intent(intent));
    }

    /**
     * Holds the activity to call its snooze and dismiss directly. Here dismiss wins over snooze.
     */
    static class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * The same reminder object the activity holds at registration time.
         */
        private AlarmClockActivity activity;
        private Reminder alarm;

        public ScreenStateReceiver(AlarmClockActivity activity, Reminder reminder) {
            this.activity = activity;
            this.alarm = reminder;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on and screen off are treated alike, so a power press triggers the action
            // either way.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                    || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (App.dismissPowerButton) {
                    activity.dismiss(alarm);
                } else if (App.snoozePowerButton) {
                    activity.snooze(alarm);
                }
            }
        }

    }
}
