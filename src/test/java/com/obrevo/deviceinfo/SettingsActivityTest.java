/*
 * Checks the settings screen in three cases: with a text-to-speech engine that answers a voice
 * data check, with no engine, and for the display options. open() can register a fake engine
 * activity in the package manager before the activity is built, and it keeps the activity and its
 * preference fragment in fields for the helpers. Preferences are clicked on the fragment, started
 * intents are read from the activity's shadow, and list and colour dialogs are found under the tag
 * AndroidX preference uses for its dialogs. Stored values are read back from the
 * PHONE_BATTERY_INFO shared preferences.
 */
package com.obrevo.deviceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.obrevo.deviceinfo.settings.LoadingListPreferenceItem;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * This is the fake engine's package, and the check intent must be addressed to it.
     */
    private static final String ENGINE = "com.example.tts";

    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;

    private void open(boolean withEngine) {
        if (withEngine) {
            // The ResolveInfo makes a query for ACTION_CHECK_TTS_DATA resolve to an activity in
            // the ENGINE package, so the screen sees an installed engine.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = ENGINE;
            info.activityInfo.name = ENGINE + ".CheckVoiceData";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = ENGINE;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), info);
        }
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    /**
     * Clicks the preference and returns the action of the activity it started, or null when
     * nothing started. The queue is consumed, so each call sees only its own click.
     */
    private String clickAndReadStarted(String key) {
        fragment.findPreference(key).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getAction();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
    }

    @Test
    public void voiceLanguagesComeFromTheEnginesCheck() {
        open(true);
        // When an engine exists, opening the screen sends the voice data check at once.
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        assertEquals(ENGINE, check.getPackage());
        LoadingListPreferenceItem language = fragment.findPreference("voice_language");
        // The language list stays disabled until the check result arrives.
        assertFalse(language.isEnabled());

        // The engine answers with one locale that has a country and one that has only a language.
        Intent answer = new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES,
                new ArrayList<>(Arrays.asList("en_US", "de")));
        // The result is delivered to the activity against the check intent it started, which
        // enables the list.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, answer);
        assertTrue(language.isEnabled());
        // Each entry value is the ISO3 language, followed by a hyphen and the ISO3 country when
        // there is one: en_US gives "eng-USA" and de gives "deu". The summary names the language
        // and country joined by " - ".
        assertArrayEquals(new String[]{"eng-USA", "deu"}, language.getEntryValues());
        assertEquals("English - United States", language.getSummary());

        // the chosen language is stored and handed to the engine
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        // Clicking opens the list dialog; the looper must idle before the dialog fragment can be
        // found.
        language.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) openDialog().getDialog();
        // The dialog has one row per voice the engine reported.
        assertEquals(2, dialog.getListView().getCount());
        // Position 1 is the second voice, "deu".
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("deu", prefs().getString("voice_language", null));
        // Locale.GERMAN was made available to the speech shadow above, so the language change
        // shows on the speech instance as ISO3 "deu".
        assertEquals("deu", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getISO3Language());
    }

    @Test
    public void withoutEngineTheListStaysDisabledAndTheOtherItemsWork() {
        open(false);
        // With no engine, no check intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(fragment.findPreference("voice_language").isEnabled());

        fragment.findPreference("test_voice").performClick();
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // Test voice speaks the current time in a two-digit 12-hour form, for example "09:41 AM".
        assertTrue(spoken, spoken.matches("\\d\\d:\\d\\d [AP]M"));

        // Both links start activities identified only by their action string.
        assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", clickAndReadStarted("more_voice_languages"));
        assertEquals("com.android.settings.TTS_SETTINGS", clickAndReadStarted("voice_settings"));
        // the rate stand-in shows nothing
        assertNull(clickAndReadStarted("rate_us"));
    }

    @Test
    public void displaySettingsAreStored() {
        open(false);
        // Opening the screen has already stored the default background colour, before any change
        // is made.
        assertEquals(ContextCompat.getColor(activity, R.color.default_background_color),
                prefs().getInt("backgroundColor", 0));
        // Each switch starts checked, and one click turns it off. The read uses a default of true,
        // so a value that was never written would fail the check.
        for (String key : new String[]{"talking_time", "is24", "isInfo", "isMem", "isSensor", "isDate", "isBat", "isCompass"}) {
            TwoStatePreference item = fragment.findPreference(key);
            assertTrue(key, item.isChecked());
            item.performClick();
            assertFalse(key, prefs().getBoolean(key, true));
        }

        fragment.findPreference("activeColor").performClick();
        // The colour dialog is shown only after the main looper idles.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = openDialog();
        // The last swatch in the dialog's view tree is the last colour in the list.
        ColorItem last = lastColorItem(dialog.getDialog().getWindow().getDecorView());
        last.performClick();
        ShadowLooper.idleMainLooper();
        // Picking a colour closes the dialog: either the dialog is gone or it is no longer
        // showing.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        int[] colors = activity.getResources().getIntArray(R.array.display_colors);
        // The stored colour equals the last entry of display_colors, matching the swatch that was
        // picked.
        assertEquals(colors[colors.length - 1], prefs().getInt("activeColor", 0));
    }

    private DialogFragment openDialog() {
        // AndroidX preference adds its dialogs to the fragment's parent manager under this tag.
        return (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
    }

    /**
     * Walks the tree depth first and returns the last ColorItem in child order, or null when there
     * is none. Later finds overwrite earlier ones, so a ColorItem nested inside another wins over
     * its parent.
     */
    private static ColorItem lastColorItem(View view) {
        ColorItem found = view instanceof ColorItem ? (ColorItem) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorItem child = lastColorItem(((ViewGroup) view).getChildAt(i));
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }
}
