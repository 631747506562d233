/*
 * Application object that keeps alarm and announcement settings in static fields, copied from the
 * "PHONE_BATTERY_INFO" preferences at start and again on every change to that file. It builds the
 * summary text for the alarm settings screen from those fields. It owns the process's TextToSpeech
 * instance, used to speak text and the current time, and stores the chosen engine and voice
 * language. It also watches the process lifecycle and, on each process start, starts or stops the
 * battery foreground service according to the notification preferences.
 */
package com.obrevo.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.obrevo.deviceinfo.services.BatteryForegroundService;
import com.telriro.ads.config.AdManagerConfiguration;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import ea.g_2;

import com.obrevo.Logger;
import util.ActivityNavigator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import s9.d_2;

public class App extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener, LifecycleEventObserver {

	/**
	 * Defaults used until a saved preference replaces them; onSharedPreferenceChanged reads each
	 * key with the field's current value as fallback, so a missing key keeps its value.
	 */
	public static boolean dismissByVolume = false;
	public static boolean dismissShaking = true;
	public static boolean dismissPowerButton = false;

	public static boolean snoozeVolumeButtons = true;
	public static boolean snoozeShaking = false;
	public static boolean snoozePowerButton = true;
	public static boolean slowWake = false;

	public static boolean alarmVibrate = true;
	/**
	 * Milliseconds: 180000 is three minutes, and the 60000 below is one minute.
	 */
	public static long slowWakeMillis = 180000;
	public static long soundMessageRepeatMillis = 60000;
	/**
	 * In minutes, as getSnoozeDurationSummary shows: 5 gives "5 min" when the minutes word starts
	 * with "min".
	 */
	public static int snoozeDuration = 5;

	public static long automaticDismiss = 0L;
	public static long automaticSnooze = 0L;
	/**
	 * Null until preferences are read; after that, the saved URI text or the system default
	 * ringtone URI.
	 */
	public static String alarmRingtone = null;

	/**
	 * Overwritten in onCreate from the system 24-hour setting, and by AlarmsActivity from the
	 * "is24" preference.
	 */
	public static boolean is24Hour = true;

	public static boolean touchSpeakEnabled = true;
	public static boolean announceTime = true;
	public static boolean voiceEnabled = true;
	public static boolean vibrationEnabled = true;
	public static boolean flashEnabled = true;
	public static boolean shakeEnabled = true;
	public static boolean beepEnabled = true;
	public static int textColorLight = Color.rgb(255, 255, 255);
	public static int backgroundColorDark = Color.rgb(35, 45, 47);
	public static int backgroundColorNavy = Color.rgb(3, 3, 36);
	public static boolean showInfo = true;
	public static boolean showMemory = true;
	public static boolean showSensor = true;
	public static boolean showDate = true;
	public static boolean showBattery = true;
	public static boolean showCompass = true;

	private static App instance;

	private SharedPreferences preferences;
	private TextToSpeech textToSpeech;

	private static Map<Integer, String> stringCache = new HashMap<>();

	private void initNavigator() {
		ActivityNavigator.init();
	}

	/**
	 * Get the text describing what dismisses the alarm.
	 *
	 * @return text
	 */
	public static String getDismissSummary() {
		Context ctx = App.getInstance().getApplicationContext();
		// Starts from the dismiss_by text and appends ", " plus one label for each enabled option;
		// with the defaults only shaking is on, so the result is the dismiss_by text, ", " and the
		// shaking label.
		String text = ctx.getResources().getString(R.string.dismiss_by);
		if (App.dismissByVolume) {
			text += ", " + ctx.getResources().getString(R.string.volume_buttons);
		}
		if (App.dismissShaking) {
			text += ", " + ctx.getResources().getString(R.string.shaking);
		}
		if (App.dismissPowerButton) {
			text += ", " + ctx.getResources().getString(R.string.power_button);
		}
		return text;
	}

	/**
	 * Get the application instance.
	 * @return application
	 */
	public static App getInstance() {
		// Until onCreate assigns instance, this logs an error and returns null.
		if (instance == null) {
			Logger.error("application null");
		}
		return instance;
	}

	/**
	 * Get a cached string for a string resource id.
	 *
	 * @param resId resource id
	 * @return string text
	 */
	public static String getCachedString(int resId) {
		// The first call for an id reads the resource and stores it in the map; later calls return
		// the stored text without reading resources.
		String text = stringCache.get(resId);
		if (text == null) {
			text = getInstance().getResources().getString(resId);
			stringCache.put(resId, text);
		}
		return text;
	}

	/**
	 * Get the text describing a snooze duration.
	 *
	 * @return text
	 */
	public static String getSnoozeDurationSummary() {
		Context ctx = App.getInstance().getApplicationContext();
		String text = ctx.getResources().getString(R.string.minutes);
		// Keeps at most three characters of the minutes word: a seven-letter "minutes" becomes
		// "min", so a duration of 5 reads "5 min"; shorter words stay whole.
		if (text.length() > 3) {
			text = text.substring(0, 3);
		}
		return App.snoozeDuration + " " + text;
	}

	/**
	 * Get the text describing what snoozes the alarm.
	 *
	 * @return text
	 */
	public static String getSnoozeSummary() {
		Context ctx = App.getInstance().getApplicationContext();
		String text = ctx.getResources().getString(R.string.snooze_by);
		if (App.snoozeVolumeButtons) {
			text += ", " + ctx.getResources().getString(R.string.volume_buttons);
		}
		if (App.snoozeShaking) {
			text += ", " + ctx.getResources().getString(R.string.shaking);
		}
		if (App.snoozePowerButton) {
			text += ", " + ctx.getResources().getString(R.string.power_button);
		}
		return text;
	}

	private static String formatTime() {
		Calendar time = Calendar.getInstance();
		// Minutes and hours are zero-padded to two digits, so 9:05 in 24-hour mode gives "09:05".
		int minutes = time.get(Calendar.MINUTE);
		String minutesText = "";
		if (minutes < 10)
		minutesText = "0" + minutes + "";
		else
		minutesText = minutes + "";
		String ampmText = time.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		// HOUR_OF_DAY runs 0 to 23, while HOUR runs 0 to 11 and AM_PM tells the half; at 14:30 in
		// 12-hour mode HOUR gives 2, so the text is "02:30 PM".
		int field = is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR;
		int hours = time.get(field);
		if (!is24Hour) {
			// Calendar.HOUR reads 0 in the noon and midnight hours, which are 12 PM and 12 AM.
			if (hours == 0) {
				hours = 12;
			}
		}
		String hoursText = "";
		if (hours < 10)
		hoursText = "0" + hours + "";
		else
		hoursText = hours + "";
		// The AM/PM suffix belongs to the 12-hour format only.
		return "" + hoursText + ":" + minutesText + (is24Hour ? "" : " " + ampmText);
	}

	/**
	 * Get the name of the TTS engine package. Might be null.
	 *
	 * @return package name or null
	 */
	private String findTtsEngine() {
		try {
			// find engine available on the system
			Intent i = new Intent();
			// Asks the package manager for activities handling the TTS data-check action and takes
			// the first match's package; an empty result or any error gives null.
			i.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			PackageManager mgr = this.getPackageManager();
			List<ResolveInfo> list = mgr.queryIntentActivities(i, PackageManager.GET_META_DATA);
			if (list.size() > 0) {
				return list.get(0).activityInfo.applicationInfo.packageName;
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		return null;
	}

	private void initPremium() {
			AdManagerConfiguration adConfig =
				new AdManagerConfiguration.Builder()
						.bannerAd("ca-app-pub-0000000000000000/1000000001")
						.interstitialAd("ca-app-pub-0000000000000000/1000000002")
						.rewardedAd("ca-app-pub-0000000000000000/1000000003")
						.nativeAd("ca-app-pub-0000000000000000/1000000004")
						.exitNativeAd("ca-app-pub-0000000000000000/1000000004")
						.exitBannerAd("ca-app-pub-0000000000000000/1000000001")
						.build();
			PremiumHelperConfiguration premiumConfig =
				new PremiumHelperConfiguration.a_2(false)
						.g(About.class)
						.v(R.layout.activity_main)
						.l(R.layout.activity_premium)
						.k(R.layout.activity_special_offer)
						.f("dclck_premium_v1_100_trial_7d_yearly")
						.j(g_2.b.VALIDATE_INTENT)
						.a(adConfig)
						.u(true)
						.h(true)
						.x(false)
						.q(20L)
						.n(120L)
						.w(getString(R.string.terms_link))
						.i(getString(R.string.privacy_link))
						.t(true)
						.e();
			PremiumHelper.R(this, premiumConfig);

			d_2.b.a("test","123");
			d_2.b().u(u9.b.E.b(), 1);
	}

	// Text-to-speech

	/**
	 * Initialize text-to-speech.
	 */
	private void initTts() {
		// An existing engine is stopped and shut down before a new one replaces it.
		if (this.textToSpeech != null) {
			this.textToSpeech.stop();
			this.textToSpeech.shutdown();
		}

		try {
			// getEngine reads the preferences field, so this must run after onCreate sets it; when
			// no engine is known, the constructor without a package is used.
			if (getInstance().getEngine() == null) {
				this.textToSpeech = new TextToSpeech(this, ttsInitListener);
			} else {
				this.textToSpeech = new TextToSpeech(this, ttsInitListener, getInstance().getEngine());
			}
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	private boolean isServiceRunning(Class<?> svc) {
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (svc.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Save the TTS engine to options.
	 */
	private void saveEngine(String engine) {
		this.preferences.edit().putString("engine", engine).apply();
	}

	/**
	 * Called when the voice engine is initialized.
	 */
	private final TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {

		@Override
		public void onInit(int status) {
			// Only a successful init sets a language. The stored voice language is tried first,
			// and the device default locale is used if its data is missing or unsupported, or if
			// setLanguage throws IllegalArgumentException.
			if (status == TextToSpeech.SUCCESS) {
				try {
					// set language
					String locale = getInstance().getVoiceLanguage();
					int result = App.this.textToSpeech.setLanguage(toLocale(locale));
					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
						// locale is not supported, use the default one
						App.this.textToSpeech.setLanguage(Locale.getDefault());
					}
				} catch (IllegalArgumentException e) {
					App.this.textToSpeech.setLanguage(Locale.getDefault());
				}
			}
		}
	};

	private static void startBatteryService(Context ctx) {
		Intent i = new Intent(ctx, BatteryForegroundService.class);
		i.setAction(BatteryForegroundService.startForegroundAction);
		// From API 26 the service must be started through startForegroundService, which expects it
		// to call startForeground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ctx.startForegroundService(i);
		} else {
			ctx.startService(i);
		}
	}

	// Locale utility

	/**
	 * Split a language code into locale.
	 * @param locale string
	 * @return Locale
	 */
	public static Locale toLocale(String locale) {
		if (locale == null) return null;
		// "en-US" gives Locale("en", "US") and "eng-USA" gives Locale("eng", "USA"); a string with
		// no dash is the language alone, and parts after the second are ignored.
		String[] parts = locale.split("-");
		if (parts.length > 1) {
			return new Locale(parts[0], parts[1]);
		} else {
			return new Locale(parts[0]);
		}
	}

	/**
	 * Join a locale into a language ID.
	 * @param locale Name
	 * @return String
	 */
	public static String localeToString(Locale locale) {
		if (locale == null) return null;
		String language = "";
		String country = "";
		// Uses three-letter ISO codes: Locale("en", "US") becomes "eng-USA", and a locale with no
		// country gives just "eng". If a lookup throws, the error is logged and the text built so
		// far is returned, which is "" when the language lookup fails.
		try {
			language = locale.getISO3Language();
			country = locale.getISO3Country();
			if (!"".equals(country)) {
				language += "-" + country;
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		return language;
	}

	/**
	 * Get the name of the TTS engine package. Might be null.
	 *
	 * @return package name or null
	 */
	public String getEngine() {
		// The engine is found once and saved under "engine", and later calls read it back; when
		// none is found nothing is saved, so the search repeats on the next call.
		String engine = preferences.getString("engine", null);
		if (engine == null) {
			engine = getInstance().findTtsEngine();
			if (engine != null) {
				saveEngine(engine);
			}
		}
		return engine;
	}

	/**
	 * Get the voice language in country-language format, 3 letters.
	 * @return text
	 */
	public String getVoiceLanguage() {
		// Without a saved value, the device locale in the three-letter form from localeToString is
		// used.
		String language = preferences.getString("voice_language", localeToString(Locale.getDefault()));
		return language;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is assigned only after initNavigator and initPremium, so getInstance returns
		// null during both.
		initNavigator();
		initPremium();
		App.instance = this;
		// Preferences must be set before the settings are read below and before initTts, which
		// reads the saved engine through getEngine.
		this.preferences = getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
		// The saved alarm settings apply from the start, not only once their screen has opened,
		// and later changes reach them as they are saved.
		onSharedPreferenceChanged(this.preferences, null);
		this.preferences.registerOnSharedPreferenceChangeListener(this);
		initTts();
		// Read from the system after the preferences are loaded; AlarmsActivity can later replace
		// it with the "is24" preference.
		App.is24Hour = DateFormat.is24HourFormat(this);
		// Observes the whole process lifecycle; onStateChanged reacts to ON_START.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The key is ignored and every setting is reread on each change, so the null key used at
		// startup works the same way.
		try {
			App.dismissPowerButton = prefs.getBoolean("dismissPowerButton", App.dismissPowerButton);
			App.dismissByVolume = prefs.getBoolean("dismissVolumeButtons", App.dismissByVolume);
			App.dismissShaking = prefs.getBoolean("dismissShaking", App.dismissShaking);
			App.snoozePowerButton = prefs.getBoolean("snoozePowerButton", App.snoozePowerButton);
			App.snoozeVolumeButtons = prefs.getBoolean("snoozeVolumeButtons", App.snoozeVolumeButtons);
			App.snoozeShaking = prefs.getBoolean("snoozeShaking", App.snoozeShaking);
			App.snoozeDuration = prefs.getInt("snoozeDuration", App.snoozeDuration);
			App.slowWake = prefs.getBoolean("slowWake", App.slowWake);
			App.alarmVibrate = prefs.getBoolean("alarmVibrate", App.alarmVibrate);
			String s;
			// Number settings are stored as strings and parsed to long. A string that is not a
			// number throws, which the catch below logs, and the settings after it keep their old
			// values for that round.
			s = prefs.getString("automaticSnooze", String.valueOf(App.automaticSnooze));
			if (s != null)
			App.automaticSnooze = Long.parseLong(s);
			s = prefs.getString("automaticDismiss", String.valueOf(App.automaticDismiss));
			if (s != null)
			App.automaticDismiss = Long.parseLong(s);
			s = prefs.getString("soundMessageRepeatMillis", String.valueOf(App.soundMessageRepeatMillis));
			if (s != null)
			App.soundMessageRepeatMillis = Long.parseLong(s);
			s = prefs.getString("slowWakeMillis", String.valueOf(App.slowWakeMillis));
			if (s != null)
			App.slowWakeMillis = Long.parseLong(s);
			// Default ringtone
			Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(
			getApplicationContext(),
			RingtoneManager.TYPE_RINGTONE);
			// The fallback is the system's default ringtone URI as text, or null when the system
			// has none.
			String defaultRingtoneText = null;
			if (defaultRingtone != null) {
				defaultRingtoneText = defaultRingtone.toString();
			}
			App.alarmRingtone = prefs.getString("alarmRingtone", defaultRingtoneText);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	@Override
	public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
		// ON_START comes when the first activity of the process starts; the service decision is
		// only re-evaluated if the service is not already running.
		if (event == Lifecycle.Event.ON_START) {
			if (!isServiceRunning(BatteryForegroundService.class)) {
				updateBatteryService();
			}
		}
	}

	/**
	 * Set the voice language in country-language format, 3 letters.
	 * @param language country-language format
	 */
	public void setVoiceLanguage(String language) {
		try {
			// Before initTts has created an engine, the call does nothing and the language is not
			// saved.
			if (this.textToSpeech == null) {
				// TTS not initialized yet, never mind
				return;
			}
			int result = this.textToSpeech.setLanguage(toLocale(language));
			// A language the engine lacks is not saved; the engine is set back to the device
			// locale, and the stored value stays as it was.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				this.textToSpeech.setLanguage(Locale.getDefault());
			} else {
				preferences.edit().putString("voice_language", language).apply();
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Speak a text using text-to-speech.
	 * @param text Text to say out loud
	 */
	public void speakText(String text) {
		speakWithVolume(text, 1.0f);
	}

	/**
	 * Speak a text using text-to-speech.
	 * @param text Text to say out loud
	 */
	public void speakWithVolume(String text, float volume) {
		try {
			if (this.textToSpeech != null) {
				// Stopping first and using QUEUE_FLUSH means only the latest text is heard. Each
				// call gets a fresh random utterance id, and the volume goes to the engine's
				// volume parameter, where 1.0 is full.
				this.textToSpeech.stop();
				Bundle params = new Bundle();
				params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
				this.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, UUID.randomUUID().toString());
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	/**
	 * Speak the current time using text-to-speech.
	 */
	public void speakTime() {
		speakText(formatTime());
	}

	/**
	 * Stop speaking.
	 */
	public void stopSpeaking() {
		try {
			if (this.textToSpeech != null) {
				this.textToSpeech.stop();
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	public void updateBatteryService() {
		SharedPreferences pref = this.getSharedPreferences("PHONE_BATTERY_INFO", Context.MODE_PRIVATE);
		// The service runs if any of the five notification flags is true, and missing keys count
		// as false; when all are false, it is stopped.
		boolean start = pref.getBoolean("notify50",false);
		start = start || pref.getBoolean("notify30",false);
		start = start || pref.getBoolean("notify20",false);
		start = start || pref.getBoolean("notify10",false);
		start = start || pref.getBoolean("notifyStartScreenSaver", false);

		if (start) {
			startBatteryService(getApplicationContext());
		} else {
			Intent i = new Intent(this, BatteryForegroundService.class);
			stopService(i);
		}
	}
}
