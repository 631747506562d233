/*
 * Settings screen for the spoken-time feature, backed by the same PHONE_BATTERY_INFO preference
 * file the overlays read. Setup inflates the screen and wires handlers for rating, a test
 * utterance and the system text-to-speech screens. It then asks the current engine which voices it
 * has. The language list stays disabled until onActivityResult turns the returned voice codes into
 * display names and locale strings. Any preference change reapplies the stored voice language, and
 * that listener is removed in onDestroy.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.thebluealliance.spectrum.SpectrumPreferenceCompat;
import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.R;
import com.obrevo.deviceinfo.settings.LoadingListPreferenceItem;

import util.ActivityNavigator;
import com.obrevo.Logger;

import java.util.List;
import java.util.Locale;

public class VoiceSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Display names and locale strings of the engine's voices, index-aligned. They are null until
     * a result with voices arrives.
     */
    private String[] entries;
    private String[] entryValues;

    private static boolean onTestVoiceClicked(Preference preference) {
        try {
            App.getInstance().speakTime();
        } catch (Throwable th) {
            Logger.error(th);
        }

        // False leaves the preference framework's default click handling in place.
        return false;
    }

    private void disableVoiceLanguage() {
        // Used when no engine is known or the engine reports no voices.
        LoadingListPreferenceItem pref = findPreference("voice_language");
        pref.setEnabled(false);
    }

    private boolean onVoiceSettingsClicked(Preference preference) {
        try {
            Intent intent = new Intent();
            // Opens the system text-to-speech settings by action string. If no activity handles
            // it, the exception is logged.
            intent.setAction("com.android.settings.TTS_SETTINGS");
            startActivity(intent);
        } catch (Throwable th) {
            Logger.error(th);
        }
        return false;
    }

    private boolean onMoreVoiceLanguagesClicked(Preference preference) {
        try {
            Intent intent = new Intent();
            // Asks the engine to open its voice-data installer.
            intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(intent);
        } catch (Throwable th) {
            Logger.error(th);
        }

        return false;
    }

    private boolean onRateUsClicked(Preference preference) {
        ActivityNavigator.showRateUs(getChildFragmentManager());
        // True marks the click as handled.
        return true;
    }

    /**
     * Registered as the language list's open listener. It re-sets the arrays cached by
     * onActivityResult.
     */
    private void applyVoiceEntries(ListPreference listPreference) {
        listPreference.setEntries(entries);
        listPreference.setEntryValues(entryValues);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Fires for any key, not only voice_language.
        App.getInstance().setVoiceLanguage(App.getInstance().getVoiceLanguage());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Must come before addPreferencesFromResource so the inflated preferences use this file
        // rather than the default one.
        getPreferenceManager().setSharedPreferencesName("PHONE_BATTERY_INFO");
        addPreferencesFromResource(R.xml.voice_settings);

        SharedPreferences pref = requireContext().getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(this);

        try {
            // If findPreference returns null for any key, the exception skips the remaining setup
            // and is only logged.
            findPreference("rate_us").setOnPreferenceClickListener(this::onRateUsClicked);
            findPreference("test_voice").setOnPreferenceClickListener(VoiceSettingsFragment::onTestVoiceClicked);
            findPreference("more_voice_languages").setOnPreferenceClickListener(this::onMoreVoiceLanguagesClicked);
            findPreference("voice_settings").setOnPreferenceClickListener(this::onVoiceSettingsClicked);
            // The voice query result arrives later, so disabling the list right after is safe;
            // onActivityResult re-enables it.
            checkTtsData();
            LoadingListPreferenceItem languagePreference = findPreference("voice_language");
            languagePreference.setEnabled(false);
            languagePreference.setOnOpenListener(this::applyVoiceEntries);
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreatePreferences on the same named file.
        requireContext().getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void checkTtsData() {
        try {
            String engine = App.getInstance().getEngine();
            // Without an engine package the voice query cannot be targeted, so the language choice
            // is disabled instead.
            if (null != engine) {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                intent.setPackage(engine);

                intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES);

                // Request code 0. onActivityResult ignores both the request and result codes and
                // reads only the extras.
                startActivityForResult(intent, 0);
            } else {
                disableVoiceLanguage();
            }
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result intent leaves the language list disabled.
        if (intent != null)
            try {
                List<String> available = null;
                if (intent.hasExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES)) {
                    available = intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                }
                if (available != null && available.size() > 0) {
                    entryValues = new String[available.size()];
                    entries = new String[available.size()];
                    for (int loc = 0; loc < available.size(); loc++) {
                        String delimiter = "-";
                        // The split is on '_' if present, otherwise '-'. So "en-US" and "en_US"
                        // both give language en and country US, while "de" gives a language-only
                        // locale.
                        if (available.get(loc).contains("_"))
                            delimiter = "_";

                        String[] rawParts = available.get(loc).split(delimiter);
                        // Only the first two parts are used, so any third part is dropped.
                        Locale vLoc = rawParts.length > 1 ? new Locale(rawParts[0], rawParts[1]) : new Locale(rawParts[0]);
                        String lang = "";
                        String regn = "";
                        try {
                            lang = vLoc.getDisplayLanguage();
                            regn = vLoc.getDisplayCountry();
                        } catch (Throwable th) {
                            Logger.error(th);
                        }

                        // The label is the language plus " - country" when a country exists, for
                        // example "English - United States" under an English default locale.
                        entries[loc] = lang + (!"".equals(regn) ? (" - " + regn) : "");
                        entryValues[loc] = App.localeToString(vLoc);


                        // Updated on every pass with the same arrays. After the last pass every
                        // entry is filled, the stored language is selected and the list is
                        // enabled.
                        LoadingListPreferenceItem lPref = findPreference("voice_language");
                        lPref.setEntries(entries);
                        lPref.setEntryValues(entryValues);
                        lPref.setValue(App.getInstance().getVoiceLanguage());
                        lPref.setDefaultValue(App.getInstance().getVoiceLanguage());
                        lPref.setEnabled(true);
                    }
                } else {
                    // An absent or empty voice list disables the language choice.
                    disableVoiceLanguage();
                }
            } catch (Throwable th) {
                Logger.error(th);
            }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Spectrum shows its own dialog and returns true for its preferences. Every other
        // preference falls back to the default dialog.
        if (!SpectrumPreferenceCompat.onDisplayPreferenceDialog(preference, this))
            super.onDisplayPreferenceDialog(preference);
    }
}
