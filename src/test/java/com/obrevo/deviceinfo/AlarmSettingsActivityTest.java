/*
 * Drives the alarm settings screen under Robolectric and checks that each choice made in its
 * dialogs reaches App's static alarm fields and the preference summaries. The tap helper finds a
 * preference's row, clicks it, idles the main looper and returns the newest AlertDialog. The ok
 * helper presses that dialog's positive button, and the tests idle the looper again before each
 * assertion. A second test swaps in an App subclass that saves preferences before start-up, to
 * show they are read at launch and after later edits. A third test checks that the ringtone dialog
 * can be cancelled with no preview playing.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsActivityTest {

    /**
     * Runs after each test, so the next test starts from these values rather than from whatever
     * the last one chose.
     */
    @After
    public void appDefaultsAgain() {
        // App keeps the alarm settings in static fields, which outlive one test.
        App.dismissByVolume = false;
        App.snoozeVolumeButtons = true;
        App.snoozeDuration = 5;
        App.slowWake = false;
        // Kept in milliseconds: 180_000 is three minutes.
        App.slowWakeMillis = 180_000;
        App.automaticDismiss = 0;
        App.alarmVibrate = true;
        App.alarmRingtone = null;
    }

    /** Taps the preference's row in the settings list and returns the dialog it opens. */
    private static AlertDialog tap(PreferenceFragment fragment, String key) {
        // The preference is matched by identity against the adapter's items, so the click uses
        // whatever position the list gives it. If the key names no row, nothing is clicked and
        // getLatestAlertDialog may return an earlier dialog or null.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, 0);
            }
        }
        // Idles the main looper so any work the click posted has run before the latest dialog is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses OK, then idles the looper so any posted work has finished before the caller asserts
     * on App.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changesReachAppAndTheSummariesFollow() {
        // setup() takes the activity through create, start and resume. The idle afterwards lets
        // the fragment in R.id.content finish appearing before it is looked up.
        AlarmSettingsActivity activity = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        String dismissBy = activity.getString(R.string.dismiss_by);
        String snoozeBy = activity.getString(R.string.snooze_by);
        // Summaries are the label followed by ", " and each chosen action, so the expected strings
        // are built the same way.
        String volume = ", " + activity.getString(R.string.volume_buttons);
        String shaking = ", " + activity.getString(R.string.shaking);
        String power = ", " + activity.getString(R.string.power_button);
        // Before any change, dismissing is done by shaking and snoozing by the volume and power
        // buttons.
        assertEquals(dismissBy + shaking, fragment.findPreference("dismissedBy").getSummary());
        assertEquals(snoozeBy + volume + power, fragment.findPreference("snoozedBy").getSummary());

        // Dismissing with the volume buttons takes them away from snoozing.
        AlertDialog actions = tap(fragment, "dismissedBy");
        // The checkbox is part of the dialog's view, so it is looked up on the dialog rather than
        // on the activity.
        actions.findViewById(R.id.dismiss_with_volume_checkbox).performClick();
        ok(actions);
        assertTrue(App.dismissByVolume);
        assertFalse(App.snoozeVolumeButtons);
        assertEquals(dismissBy + volume + shaking, fragment.findPreference("dismissedBy").getSummary());
        assertEquals(snoozeBy + power, fragment.findPreference("snoozedBy").getSummary());

        AlertDialog minutes = tap(fragment, "snoozeDuration");
        ((NumberPicker) minutes.findViewById(R.id.minutes_picker)).setValue(12);
        ok(minutes);
        assertEquals(12, App.snoozeDuration);
        // The summary is the number plus the first three characters of the minutes string.
        assertEquals("12 " + activity.getString(R.string.minutes).substring(0, 3),
                fragment.findPreference("snoozeDuration").getSummary());

        // Choosing a slow wake interval (10 min) ticks slow wake.
        tap(fragment, "slowWakeMillis").getListView().performItemClick(null, 5, 0);
        // Index 5 is the 10 minute entry, 600_000 ms. The choice is taken on the click itself,
        // with no OK press.
        ShadowLooper.idleMainLooper();
        assertEquals(600_000L, App.slowWakeMillis);
        assertTrue(App.slowWake);
        // Both App.slowWake and the checkbox on screen are checked, so picking an interval also
        // updates the separate slowWake preference.
        assertTrue(((CheckBoxPreference) fragment.findPreference("slowWake")).isChecked());

        // Index 2 maps to 120_000 ms, two minutes.
        tap(fragment, "automaticDismiss").getListView().performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(120_000L, App.automaticDismiss);

        // A checkbox preference toggles on the tap itself, here from the default true. The
        // returned dialog is ignored.
        tap(fragment, "alarmVibrate");
        assertFalse(App.alarmVibrate);

        // The host has no ringtones: give the list one, as a device has.
        ListPreference ringtone = (ListPreference) fragment.findPreference("alarmRingtone");
        // Entries and values are parallel arrays, so index 0 of each makes up the single ringtone
        // the dialog lists.
        ringtone.setEntries(new CharSequence[]{"Bell"});
        ringtone.setEntryValues(new CharSequence[]{"content://media/internal/audio/media/7"});
        AlertDialog tones = tap(fragment, "alarmRingtone");
        tones.getListView().performItemClick(null, 0, 0);
        // The choice is confirmed with OK before App.alarmRingtone is checked.
        ok(tones);
        assertEquals("content://media/internal/audio/media/7", App.alarmRingtone);
    }

    /** The app of a new process, started with the alarm settings chosen before. */
    public static class AppWithSavedSettings extends App {
        @Override
        public void onCreate() {
            // Writes to the file the app reads, before super.onCreate, so the values already exist
            // when App loads its settings. commit writes at once. automaticDismiss is stored as a
            // string and snoozeDuration as an int.
            getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE).edit()
                    .putInt("snoozeDuration", 9).putString("automaticDismiss", "60000").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = AppWithSavedSettings.class)
    public void savedSettingsApplyFromTheStart() {
        // The alarm clock reads these when it rings, whether or not the settings were opened.
        assertEquals(9, App.snoozeDuration);
        // The stored string "60000" arrives as the long 60_000.
        assertEquals(60_000L, App.automaticDismiss);
        // A change saved later reaches App too, with the settings screen closed.
        RuntimeEnvironment.getApplication().getSharedPreferences("PHONE_BATTERY_INFO", 0).edit()
                .putInt("snoozeDuration", 11).commit();
        // No activity is open and no looper is idled between the commit and this check.
        assertEquals(11, App.snoozeDuration);
    }

    @Test
    public void theRingtonePickerClosesWithoutAPreview() {
        // As on a device, stopping a player that never started is an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        AlarmSettingsActivity activity = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        ListPreference ringtone = (ListPreference) fragment.findPreference("alarmRingtone");
        ringtone.setEntries(new CharSequence[]{"Bell"});
        ringtone.setEntryValues(new CharSequence[]{"content://media/internal/audio/media/7"});
        AlertDialog tones = tap(fragment, "alarmRingtone");
        // If closing the dialog stopped a player that never started, the ASSERT behaviour set
        // above fails the test here.
        tones.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tones.isShowing());
    }
}
