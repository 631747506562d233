/*
 * A ListPreference whose choices are built in code: a user-action option, then delays of 1, 2, 3,
 * 4, 5, 10 and 15 minutes. Stored values are milliseconds as strings, and the default comes from
 * App.automaticDismiss.
 */
package com.obrevo.deviceinfo.ui.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.R;

public class AutomaticDismissPreference extends ListPreference {

    public AutomaticDismissPreference(Context context) {
        super(context);
        initEntries(context);
    }

    public AutomaticDismissPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEntries(context);
    }

    private void initEntries(Context context) {
        String byuserAction = context.getResources().getString(R.string.user_action);
        String minuteLiteral = context.getResources().getString(R.string.minutes);
        // A minutes label longer than three characters keeps only its first three characters,
        // giving labels like "5 " plus that short form.
        if (minuteLiteral.length() > 3) {
            minuteLiteral = minuteLiteral.substring(0, 3);
        }
        String[] entries = new String[]{byuserAction, "1 " + minuteLiteral,
                "2 " + minuteLiteral,
                "3 " + minuteLiteral,
                "4 " + minuteLiteral,
                "5 " + minuteLiteral,
                "10 " + minuteLiteral,
                "15 " + minuteLiteral};

        // Values line up by index with entries: "0" goes with the user-action option, and 5
        // minutes becomes 60 * 1000 * 5 = 300000. Both arrays must keep the same order.
        String[] values = new String[]{String.valueOf(0), String.valueOf(60 * 1000), String.valueOf(60 * 1000 * 2), String.valueOf(60 * 1000 * 3),
                String.valueOf(60 * 1000 * 4), String.valueOf(60 * 1000 * 5), String.valueOf(60 * 1000 * 10), String.valueOf(60 * 1000 * 15)
        };

        setEntryValues(values);
        setEntries(entries);
        setDefaultValue(String.valueOf(App.automaticDismiss));
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        // Any value except "0" gets the "after" text in front. The user-action choice shows its
        // label alone.
        String prefix = "0".equals(value) ? "" : getContext().getResources().getString(R.string.after) + " ";
        setSummary(prefix + getEntry());
    }
}
