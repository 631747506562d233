/*
 * A dialog preference that stores a whole number of minutes from 1 to 60. The default value is
 * read from XML as a string and parsed when the initial value is set. The minutes field supplies
 * the picker's start value when the dialog opens. Pressing OK persists the picked value as an int,
 * but only if the change listener accepts it.
 */
package com.obrevo.deviceinfo.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.obrevo.deviceinfo.R;

public class MinutesPickerPreference extends DialogPreference {
    /**
     * The last known value, used to start the picker. It is set in onSetInitialValue and after OK.
     */
    private int minutes;
    private NumberPicker minutesPicker;

    public MinutesPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.minutes_picker);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
        setPersistent(true);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        minutesPicker = view.findViewById(R.id.minutes_picker);
        // The picker allows 1 to 60.
        minutesPicker.setMaxValue(60);
        minutesPicker.setMinValue(1);
        minutesPicker.setValue(minutes);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            minutes = minutesPicker.getValue();
            // A change listener that returns false blocks persistInt, so the stored value stays
            // unchanged.
            if (callChangeListener(minutes)) {
                persistInt(minutes);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default comes back as a string; onSetInitialValue parses it.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object value) {
        // A missing default becomes 1. Any default must be a numeric string: "5" parses to 5, and
        // anything else throws NumberFormatException.
        if (value == null) {
            value = 1;
        }
        // When restoring, the parsed default is only the fallback for getPersistedInt if no int
        // has been stored yet.
        minutes = restoreValue ? getPersistedInt(Integer.parseInt(value.toString()))
                : Integer.parseInt(value.toString());
    }
}
