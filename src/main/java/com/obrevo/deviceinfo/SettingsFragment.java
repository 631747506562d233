/*
 * Shows the preference screen backed by the PHONE_BATTERY_INFO file and wires click actions for
 * rating, policy, terms, support, premium offers and text-to-speech tools. It also fills the voice
 * language list from the installed speech engine. onCreatePreferences loads the layout, hooks the
 * handlers and starts a voice-data check activity; onActivityResult turns each reported voice code
 * into a Locale, a display label and a stored value, then enables the list. Banner loads are
 * collected in a CompositeDisposable that onDestroy disposes, and onDestroy also removes the
 * preference listener registered at creation. onResume removes the ad-related items once the user
 * is premium.
 */
package com.obrevo.deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.thebluealliance.spectrum.SpectrumPreferenceCompat;
import com.obrevo.deviceinfo.customs.BannerPreference;
import com.obrevo.deviceinfo.log.ActivityHelper;
import com.obrevo.deviceinfo.log.ErrorLogger;
import com.obrevo.deviceinfo.settings.LoadingListPreferenceItem;
import com.telriro.ads.config.PHAdSize;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.util.o;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Locale;

import live.wallpaper.phone.battery.info.R;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener  {
    /**
     * Holds each banner subscription so onDestroy can cancel any that are still pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Adds the banner view only when the loader emits the o.c_2 result type; any other result
     * leaves the frame empty.
     */
    private void loadBanner(FrameLayout frameLayout) {
        disposables.add(ActivityHelper.loadBanner(PHAdSize.BANNER).d(maybeBanner -> {
            if (maybeBanner instanceof o.c_2) {
                frameLayout.addView((View) ((o.c_2) maybeBanner).a());
            }
        }));
    }

    /**
     * Starts the engine's voice-data check with request code 0, and onActivityResult handles the
     * answer. With no engine set, the voice language list is disabled instead.
     */
    private void checkTtsData() {
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            String engine = App.getInstance().getEngine();
            if (engine != null) {
                checkIntent.setPackage(engine);
                List<String> availableLangs = checkIntent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                List<String> unavailableLangs = checkIntent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES);
                startActivityForResult(checkIntent, 0);
            } else {
                stopVoiceLanguageLoading();
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Keeps the voice language list disabled when no engine or no voices are found.
     */
    private void stopVoiceLanguageLoading() {
        ((LoadingListPreferenceItem) findPreference("voice_language")).setEnabled(false);
    }

    /**
     * Colour preferences get their dialog from the Spectrum library; any preference it does not
     * handle falls back to the default dialogs.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        boolean handled = SpectrumPreferenceCompat.onDisplayPreferenceDialog(preference, this);
        if (!handled) {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // PHONE_BATTERY_INFO, the file FullInfoRenderer also listens to.
        getPreferenceManager().setSharedPreferencesName("PHONE_BATTERY_INFO");

        addPreferencesFromResource(R.xml.settings);
        // Paired with the unregister call in onDestroy.
        requireContext().getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        BannerPreference bannerPreference = findPreference("banner_container");
        // Only non-premium users get a banner listener, and loadBanner fills its frame.
        if (!ActivityHelper.isPremium()) {
            bannerPreference.setBannerListener(this::loadBanner);
        }

        // All handlers are wired inside one try, so a failure skips the wiring of every handler
        // after it and is only logged.
        try {


            Preference rate = findPreference("rate_us");
            rate.setOnPreferenceClickListener(preference -> {
                ActivityHelper.showRateDialog(getChildFragmentManager());
                return true;
            });

            Preference privacyPolicy = findPreference("privacy_policy");
            privacyPolicy.setOnPreferenceClickListener(preference -> {
                ActivityHelper.showPrivacyPolicy(requireActivity());
                return true;
            });
            Preference terms = findPreference("terms");
            terms.setOnPreferenceClickListener(pref -> {
                PremiumHelper.y().o0(requireActivity());
                return true;
            });

            Preference testVoice = findPreference("test_voice");
            testVoice.setOnPreferenceClickListener(p -> {
                try {
                    App.getInstance().announceTime();
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
                // Returning false lets the preference's default click handling run as well.
                return false;
            });

            Preference moreVoiceLanguages = findPreference("more_voice_languages");
            moreVoiceLanguages.setOnPreferenceClickListener(preference -> {
                try {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
                return false;

            });

            Preference voiceSettings = findPreference("voice_settings");
            voiceSettings.setOnPreferenceClickListener(preference -> {
                try {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction("com.android.settings.TTS_SETTINGS");
                    startActivity(settingsIntent);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
                return false;
            });

            // The check runs asynchronously: the list is disabled here and enabled only after
            // onActivityResult has filled it.
            checkTtsData();
            LoadingListPreferenceItem loadingListPreferenceItem = findPreference("voice_language");
            loadingListPreferenceItem.setEnabled(false);

            // Serves the arrays from the last voice check; both stay null until onActivityResult
            // fills them.
            loadingListPreferenceItem.setEntriesLoader(listpreferenceitem -> {
                listpreferenceitem.setEntries(voiceLabels);
                listpreferenceitem.setEntryValues(voiceValues);
            });

            Preference removeAds = findPreference("remove_ads");
            removeAds.setOnPreferenceClickListener(v -> {
                ActivityHelper.showPremiumOffering(requireActivity(), "settings_remove_ads");
                return true;
            });

            Preference customerSupport = findPreference("customer_support");
            customerSupport.setOnPreferenceClickListener(v -> {
                if (ActivityHelper.isPremium()) {
                    com.telriro.premiumhelper.f_2.a.a(requireActivity(), getString(R.string.telriro_support_email));
                } else {
                    ActivityHelper.showPremiumOffering(requireActivity(), "customer_support");
                }
                return true;
            });

        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Parallel arrays: voiceLabels[i] is the text shown for the value stored as voiceValues[i].
     */
    private String[] voiceValues;
    private String[] voiceLabels;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data leaves the list untouched.
        if (data != null) {
            try {
                List<String> availableLangs = null;

                if (data.hasExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES))
                    availableLangs = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);

                if (availableLangs != null && availableLangs.size() > 0) {

                    voiceValues = new String[availableLangs.size()];
                    voiceLabels = new String[availableLangs.size()];

                    for (int i = 0; i < availableLangs.size(); i++) {
                        // A voice code may separate language and country with "_" or "-". For
                        // example, "en-US" splits into en and US, shown as "English - United
                        // States" under an English default locale.
                        String separator = "-";
                        if (availableLangs.get(i).contains("_"))
                            separator = "_";
                        String[] parts = availableLangs.get(i).split(separator);
                        Locale loc;
                        if (parts.length > 1) {
                            loc = new Locale(parts[0], parts[1]);
                        } else {
                            loc = new Locale(parts[0]);
                        }

                        String language = "";
                        String country = "";
                        try {
                            language = loc.getDisplayLanguage();
                            country = loc.getDisplayCountry();
                        } catch (Throwable e) {
                            ErrorLogger.log(e);
                        }

                        // The country part is left out when it is empty, so a plain "fr" is shown
                        // as just "French".
                        voiceLabels[i] = language + ("".equals(country) ? "" : (" - " + country));
                        // The stored value is built by App.formatLocale from the parsed Locale
                        // rather than copied from the raw code.
                        voiceValues[i] = App.formatLocale(loc);

                        LoadingListPreferenceItem loadingListPreferenceItem = findPreference("voice_language");
                        loadingListPreferenceItem.setEntries(voiceLabels);
                        loadingListPreferenceItem.setEntryValues(voiceValues);
                        // The current App voice language is both selected and set as the default.
                        loadingListPreferenceItem.setValue(App.getInstance().getVoiceLanguage());

                        loadingListPreferenceItem.setDefaultValue(App.getInstance().getVoiceLanguage());
                        loadingListPreferenceItem.setEnabled(true);
                    }
                } else {
                    stopVoiceLanguageLoading();
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any banner load still in flight, so it cannot add a view after the fragment is
        // gone.
        disposables.dispose();
        requireContext().getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so after a purchase the remove-ads item and the banner disappear
        // on return. Each is removed only if still present, which keeps repeat calls harmless.
        PreferenceCategory bottomCategory = findPreference("bottomCategory");
        if (ActivityHelper.isPremium()) {
            if (bottomCategory.findPreference("remove_ads") != null)
                bottomCategory.removePreference(findPreference("remove_ads"));
            if (bottomCategory.findPreference("banner_container") != null)
                bottomCategory.removePreference(findPreference("banner_container"));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Any key change, not only the voice list, passes App's current voice language back to
        // setVoiceLanguage.
        App.getInstance().setVoiceLanguage(App.getInstance().getVoiceLanguage());
    }
}
