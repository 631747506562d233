/*
 * A ListPreference that calls an optional listener each time it is clicked, before the dialog
 * opens. It shows the label that matches the stored value as its summary.
 */
package com.obrevo.deviceinfo.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.obrevo.Logger;

public class LoadingListPreferenceItem extends ListPreference {

    public interface OnOpenListener {
        public void onOpen(ListPreference preference);
    }

    /**
     * At most one listener; null means clicks go straight to the base behaviour.
     */
    OnOpenListener listener;

    public LoadingListPreferenceItem(Context context) {
        super(context);
    }

    public LoadingListPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onClick() {
        try {
            if (listener != null) {
                // Called before super.onClick(), so entries set by the listener are in place
                // before the base click handling. Errors from either call are logged.
                listener.onOpen(this);
            }
            super.onClick();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        try {
            if (getEntries() != null) {
                int index = findIndexOfValue(value);
                // No match (index -1) or a null entry list leaves the summary as it was.
                if (index >= 0 && index < getEntries().length) {
                    setSummary(getEntries()[index]);
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
