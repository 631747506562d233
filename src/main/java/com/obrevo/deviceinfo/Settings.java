/*
 * Builds the settings screen on the "PHONE_BATTERY_INFO" preferences file and gives its items
 * click actions: open the store page or privacy page, speak the current time, or open the
 * text-to-speech install and settings screens. onCreate asks the default speech engine for its
 * voices with startActivityForResult. onActivityResult turns the reply into parallel name and
 * value arrays for the "voice_language" list, or disables that list when no voices come back. The
 * activity listens for preference changes from onCreate until onDestroy and pushes the engine
 * language back to App on each change.
 */
package com.obrevo.deviceinfo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;

import com.obrevo.AdsManager;
import com.obrevo.Logger;
import com.obrevo.deviceinfo.settings.LoadingListPreferenceItem;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import live.wallpaper.phone.battery.info.R;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Prefix for the store link; the package name is appended at click time.
     */
    private static final String MARKET_URL = "market://details?id=";
    /**
     * Display names and locale tags kept at matching indices; both stay null until
     * onActivityResult receives a non-empty voice list.
     */
    private String[] engineLanguageNames;
    private String[] engineLanguageValues;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name must be set before addPreferencesFromResource so the inflated items read
        // and write that file; the listener is registered on the same file so its changes reach
        // onSharedPreferenceChanged.
        getPreferenceManager().setSharedPreferencesName("PHONE_BATTERY_INFO");
        addPreferencesFromResource(R.xml.settings);
        getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        // One try covers the whole setup, so an exception in any step is logged and the steps
        // after it are skipped.
        try {
            findPreference("rate_us").setOnPreferenceClickListener(preference -> {
                try {
                    String url = MARKET_URL + getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true marks the click as handled only when an app accepted the
                    // market link; with no handler the exception is swallowed and false is
                    // returned.
                    return true;
                } catch (ActivityNotFoundException ignored) {
                }
                return false;
            });

            findPreference("privacy_policy").setOnPreferenceClickListener(preference -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/privacy.html")));
                    return true;
                } catch (ActivityNotFoundException ignored) {
                }
                return false;
            });

            findPreference("test_voice").setOnPreferenceClickListener(preference -> {
                try {
                    Calendar c = Calendar.getInstance();

                    // HOUR gives 0–11 and HOUR_OF_DAY gives 0–23, so the spoken format follows
                    // App.is24.
                    int h = c.get(App.is24 ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
                    int m = c.get(Calendar.MINUTE);

                    // In 12-hour mode noon and midnight are reported as hour 0
                    if (!App.is24) {
                        // 12:05 PM and 0:05 read HOUR 0 and are spoken as "12:05". Minutes are
                        // zero-padded, so 7:05 stays "7:05".
                        if (h == 0) {
                            h = 12;
                        }
                    }

                    // In 24-hour mode 14:07 is spoken as "14:07"; any failure in reading the clock
                    // or speaking is only logged.
                    App.getInstance().speech(h + ":" + (m < 10 ? "0" + m : m));
                } catch (Throwable e) {
                    Logger.error(e);
                }
                return false;
            });

            findPreference("more_voice_languages").setOnPreferenceClickListener(preference -> {
                try {
                    Intent installIntent = new Intent();
                    // Asks the speech engine to install more voice data; a missing handler throws
                    // and is logged, not shown.
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                } catch (Throwable e) {
                    Logger.error(e);
                }
                return false;
            });

            findPreference("voice_settings").setOnPreferenceClickListener(preference -> {
                try {
                    Intent settingsIntent = new Intent();
                    // Opens the system text-to-speech settings screen by its action string.
                    settingsIntent.setAction("com.android.settings.TTS_SETTINGS");
                    startActivity(settingsIntent);
                } catch (Throwable e) {
                    Logger.error(e);
                }
                return false;
            });

            // Starts the asynchronous voice check; the loading listener below hands the list
            // whatever arrays exist when the list loads.
            loadEngineLanguages();
            ((LoadingListPreferenceItem) findPreference("voice_language")).setLoadingListener(preference -> {
                preference.setEntries(engineLanguageNames);
                preference.setEntryValues(engineLanguageValues);
            });

            AdsManager.showInterstitial(this);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so the destroyed activity no longer receives
        // preference changes.
        getSharedPreferences("PHONE_BATTERY_INFO", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * With no default engine package the voice list is disabled at once; otherwise the voice check
     * goes to that engine and its reply arrives in onActivityResult with request code 0.
     */
    private void loadEngineLanguages() {
        try {
            String enginePack = App.getInstance().getEngineDefault();
            if (enginePack != null) {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                checkIntent.setPackage(enginePack);
                checkIntent.getStringArrayListExtra("availableVoices");
                checkIntent.getStringArrayListExtra("unavailableVoices");
                startActivityForResult(checkIntent, 0);
            } else {
                disableVoiceOptions();
            }

        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any reply that carries data is handled, whatever its request or result code; a null
        // reply changes nothing and leaves the list enabled.
        if (data != null) {
            List<String> availableVoices = null;
            try {
                if (data.hasExtra("availableVoices")) {
                    availableVoices = data.getStringArrayListExtra("availableVoices");
                }

                // A missing or empty voice list disables the language option instead of showing an
                // empty choice.
                if (availableVoices != null && availableVoices.size() > 0) {
                    engineLanguageValues = new String[availableVoices.size()];
                    engineLanguageNames = new String[availableVoices.size()];

                    for (int i = 0; i < availableVoices.size(); i++) {
                        // Voice codes may use "_" or "-". "en-US" gives Locale("en", "US") and the
                        // name "English - United States". A bare "fr" has no country, so its name
                        // has no separator.
                        String dilim = (availableVoices.get(i).contains("_") ? "_" : "-");
                        Locale locale;
                        // Only the first two parts are used, so "en-US-x" still gives language
                        // "en" and country "US".
                        String[] arr = availableVoices.get(i).split(dilim);
                        if (arr.length > 1) {
                            locale = new Locale(arr[0], arr[1]);
                        } else {
                            locale = new Locale(arr[0]);
                        }
                        engineLanguageNames[i] = locale.getDisplayLanguage() + (locale.getDisplayCountry().isEmpty() ? "" : " - " + locale.getDisplayCountry());
                        engineLanguageValues[i] = App.toLocaleTag(locale);


                        // The list is updated on every pass, so later indices hold null until the
                        // last pass fills the arrays completely.
                        LoadingListPreferenceItem listPreferenceItem = (LoadingListPreferenceItem) findPreference("voice_language");

                        listPreferenceItem.setEntries(engineLanguageNames);
                        listPreferenceItem.setEntryValues(engineLanguageValues);

                        // The selected and default value are both the engine's current language,
                        // so the list opens on it.
                        listPreferenceItem.setValue(App.getInstance().getEngineLanguage());
                        listPreferenceItem.setDefaultValue(App.getInstance().getEngineLanguage());
                    }
                } else {
                    disableVoiceOptions();
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Used both when no default engine exists and when the engine reports no voices.
     */
    private void disableVoiceOptions() {
        ((LoadingListPreferenceItem) findPreference("voice_language")).setEnabled(false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any key change, whatever its name, re-applies App's current engine language through its
        // setter.
        App.getInstance().setEngineLanguage(App.getInstance().getEngineLanguage());
    }
}
