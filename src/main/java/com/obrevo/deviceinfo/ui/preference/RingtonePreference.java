/*
 * Lets the user pick a ringtone or alarm sound from the device's list, previewing each tapped
 * choice and saving it only when the dialog is confirmed. loadRingtones fills the list's labels
 * and values at construction. onPrepareDialogBuilder copies them into the entries and entryValues
 * fields, creates a fresh MediaPlayer and wires taps to playPreview. onDialogClosed commits the
 * pending choice and releases that player. The chosen URI string is kept in value, which setValue
 * persists and turns into a summary showing the ringtone's title; a non-persistent preference
 * carries it across recreation in RingtoneSavedState.
 */
package com.obrevo.deviceinfo.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.obrevo.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingtonePreference extends ListPreference {

    /**
     * Filled only in onPrepareDialogBuilder; until the dialog has been opened once they are null,
     * so findIndexOfValue returns -1 and getEntry returns null.
     */
    CharSequence[] entries;
    CharSequence[] entryValues;

    /**
     * Created anew each time the dialog is built and released when it closes.
     */
    private MediaPlayer player;
    /**
     * Index tapped in the open dialog but not yet saved; -1 when the current value is not in the
     * list.
     */
    private int pendingIndex;
    /**
     * The chosen sound as a URI string, held here instead of in the parent's value, which is why
     * getValue is overridden.
     */
    private String value;

    public RingtonePreference(Context context) {
        super(context);
        loadRingtones();
    }

    public RingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadRingtones();
    }

    private int findCurrentIndex() {
        return findIndexOfValue(value);
    }

    private void loadRingtones() {
        try {
            final RingtoneManager manager = new RingtoneManager(getContext());
            // Combining both type flags lists ringtones and alarm sounds together.
            manager.setType(RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_ALARM);
            final Cursor cursor = manager.getCursor();
            List<String> titlesList = new ArrayList<>();
            List<String> valuesList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // Value is "<content uri>/<id>"
                String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor
                    .getString(RingtoneManager.ID_COLUMN_INDEX);
                titlesList.add(name);
                valuesList.add(uri);
                cursor.moveToNext();
            }
            cursor.close();
            // Values and labels are added in step, so index i of one matches index i of the other.
            setEntryValues(valuesList.toArray(new CharSequence[0]));
            setEntries(titlesList.toArray(new CharSequence[0]));
            // The default is the system's current ringtone URI; when none is set, no default is
            // given.
            final Uri defUri = RingtoneManager
                .getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE);
            if (defUri != null) {
                setDefaultValue(defUri.toString());
            }
        } catch (Throwable e) {
            // Failures are only logged; if no entries were ever set, onPrepareDialogBuilder throws
            // when the dialog opens.
            Logger.error(e);
        }
    }

    /**
     * reset() returns the shared player to idle so each new tap can load another source; prepare()
     * loads synchronously before start(), and the sound loops on the ring stream until the dialog
     * closes.
     */
    private void playPreview(final String rawValue)
        throws IllegalArgumentException, IllegalStateException, IOException {
        player.reset();
        player.setDataSource(rawValue);
        player.setAudioStreamType(AudioManager.STREAM_RING);
        player.setLooping(true);
        player.prepare();
        player.start();
    }

    @Override
    public int findIndexOfValue(final String value) {
        if (value != null && entryValues != null) {
            // Searches from the end, so when a value appears twice the later index is returned.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public CharSequence getEntry() {
        final int index = findCurrentIndex();
        return index >= 0 && entries != null ? entries[index] : null;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Saves only a confirmed dialog with a tapped or matched item, and only if the change
        // listener accepts it; cancelling keeps the old value even though a preview played.
        if (positiveResult && pendingIndex >= 0 && entryValues != null) {
            final String val = entryValues[pendingIndex].toString();
            if (callChangeListener(val)) {
                setValue(val);
            }
        }
        // The player is released here, so every dialog opening must create a new one. It is
        // stopped only while a preview plays: stop() throws on a player that never started or
        // failed to prepare.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        player = new MediaPlayer();
        entries = getEntries();
        entryValues = getEntryValues();

        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                "ListPreference requires an entries array and an entryValues array.");
        }

        // The dialog opens with the current value checked, or with nothing checked when it is not
        // in the list.
        pendingIndex = findCurrentIndex();
        // A tap only records the index and starts a preview; saving waits for onDialogClosed.
        builder.setSingleChoiceItems(entries, pendingIndex, (dialog, which) -> {
            pendingIndex = which;
            final String selectedUri = entryValues[which].toString();
            try {
                playPreview(selectedUri);
            } catch (Throwable e) {
                Logger.error(e);
            }
        });
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state not made by onSaveInstanceState below, including the parent's own, goes
        // straight to the parent.
        if (state == null || !state.getClass().equals(RingtoneSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final RingtoneSavedState myState = (RingtoneSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.value);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so only a non-persistent one
        // needs the value saved here.
        if (isPersistent()) {
            return superState;
        }
        final RingtoneSavedState myState = new RingtoneSavedState(superState);
        myState.value = getValue();
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the stored string is read with the current value as fallback; otherwise
        // the default value is used.
        setValue(restorePersistedValue ? getPersistedString(value) : (String) defaultValue);
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        // Persisting comes before the title lookup, so the value is stored even if its title
        // cannot be read.
        persistString(this.value);
        try {
            // A value that does not resolve to a ringtone leaves the summary unchanged; any
            // exception is logged.
            Ringtone ringTone = RingtoneManager.getRingtone(getContext(), Uri.parse(this.value));
            if (ringTone != null) {
                setSummary(ringTone.getTitle(getContext()));
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public void setValueIndex(int index) {
        // Does nothing until the dialog has filled entryValues.
        if (entryValues != null) {
            setValue(entryValues[index].toString());
        }
    }

    /**
     * Writes value after the parent's state; the Parcel constructor must read it back in that same
     * order.
     */
    private static class RingtoneSavedState extends BaseSavedState {

        public static final Parcelable.Creator<RingtoneSavedState> CREATOR =
            new Parcelable.Creator<RingtoneSavedState>() {
                @Override
                public RingtoneSavedState createFromParcel(Parcel in) {
                    return new RingtoneSavedState(in);
                }

                @Override
                public RingtoneSavedState[] newArray(int size) {
                    return new RingtoneSavedState[size];
                }
            };

        String value;

        public RingtoneSavedState(Parcel source) {
            super(source);
            value = source.readString();
        }

        public RingtoneSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

    }

}
