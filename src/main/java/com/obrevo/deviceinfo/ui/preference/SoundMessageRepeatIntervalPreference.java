/*
 * Offers repeat intervals of 1 to 15 minutes for the sound message, storing each as milliseconds
 * in a string under a short minutes label. The summary shows the chosen interval after the
 * localized word for every.
 */
package com.obrevo.deviceinfo.ui.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.obrevo.deviceinfo.App;

import live.wallpaper.phone.battery.info.R;

public class SoundMessageRepeatIntervalPreference extends ListPreference {

    public SoundMessageRepeatIntervalPreference(Context context) {
        super(context);
        initEntries(context);
    }

    public SoundMessageRepeatIntervalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEntries(context);
    }

    private void initEntries(Context context) {
        String suffix = context.getResources()
                .getString(R.string.minutes);
        // Words longer than three characters are cut to their first three, keeping the labels
        // short.
        if (suffix.length() > 3) {
            suffix = suffix.substring(0, 3);
        }
        final String[] visibleValues = {
                "1 " + suffix,
                "2 " + suffix,
                "3 " + suffix,
                "4 " + suffix,
                "5 " + suffix,
                "10 " + suffix,
                "15 " + suffix
        };
        // Values pair with the labels above by index: the sixth label, for 10 minutes, stores 10 *
        // 60000 = 600000.
        final String[] values = new String[] {
                String.valueOf(60_000),
                String.valueOf(2 * 60_000),
                String.valueOf(3 * 60_000),
                String.valueOf(4 * 60_000),
                String.valueOf(5 * 60_000),
                String.valueOf(10 * 60_000),
                String.valueOf(15 * 60_000)
        };
        setEntryValues(values);
        setEntries(visibleValues);
        // The default from App.soundMessageRepeatMillis gets a label only if it equals one of
        // these strings.
        setDefaultValue(String.valueOf(App.soundMessageRepeatMillis));
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        final Resources res = getContext().getResources();
        // The summary reads as the localized "every" followed by the entry label; a value with no
        // entry shows no summary.
        setSummary(getEntry() == null ? null : res.getString(R.string.every) + " " + getEntry());
    }

}
