/*
 * A dialog preference with three pairs of checkboxes, for volume, shaking and power. In each pair,
 * one box allows dismissing an alarm by that action and the other allows snoozing. The boxes are
 * loaded from "PHONE_BATTERY_INFO", using App values as defaults, when the dialog is bound. All
 * six are written back only when OK is pressed. Checking one box of a pair unchecks its partner. A
 * pair's label turns red when neither box in that pair is checked.
 */
package com.obrevo.deviceinfo.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.obrevo.deviceinfo.App;
import com.obrevo.deviceinfo.R;

public class DismissSnoozePreference extends DialogPreference {
    /**
     * Kept to read colour resources in updateLabelColors.
     */
    private final Context context;
    /**
     * All view fields stay null until onBindDialogView runs. The change handlers and
     * onDialogClosed rely on that binding having happened.
     */
    private AppCompatTextView volumeLabel;
    private AppCompatTextView shakingLabel;
    private AppCompatTextView powerLabel;

    private AppCompatCheckBox dismissVolumeBox;
    private AppCompatCheckBox snoozeVolumeBox;

    private AppCompatCheckBox dismissShakingBox;
    private AppCompatCheckBox snoozeShakingBox;

    private AppCompatCheckBox dismissPowerBox;
    private AppCompatCheckBox snoozePowerBox;

    private final SharedPreferences prefs;

    public DismissSnoozePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        prefs = context.getSharedPreferences(
                "PHONE_BATTERY_INFO", Context.MODE_PRIVATE);


        setDialogLayoutResource(R.layout.actions_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);

        setDialogTitle(R.string.allowed_dismiss_snooze_action);

        // Not persistent, because the six values are written by hand to "PHONE_BATTERY_INFO"
        // instead of under this preference's key.
        setPersistent(false);
    }

    /**
     * Only a check unchecks the partner. The partner's own handler then receives false and does
     * nothing more, so the two handlers cannot call each other in a loop. Each handler below
     * repeats this for its pair.
     */
    private void onDismissVolumeChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            snoozeVolumeBox.setChecked(false);
        }
        updateLabelColors();
    }

    private void onSnoozeVolumeChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            dismissVolumeBox.setChecked(false);
        }
        updateLabelColors();
    }

    private void onDismissShakingChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            snoozeShakingBox.setChecked(false);
        }
        updateLabelColors();
    }

    private void onSnoozeShakingChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            dismissShakingBox.setChecked(false);
        }
        updateLabelColors();
    }

    private void onDismissPowerChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            snoozePowerBox.setChecked(false);
        }
        updateLabelColors();
    }

    private void onSnoozePowerChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            dismissPowerBox.setChecked(false);
        }
        updateLabelColors();
    }

    /**
     * Each pair is judged on its own. With volume both unchecked and power dismiss checked, only
     * the volume label turns red.
     */
    private void updateLabelColors() {
        if (snoozeVolumeBox.isChecked() || dismissVolumeBox.isChecked()) {
            volumeLabel.setTextColor(
                    context.getResources().getColor(R.color.dialog_text_color));
        } else {
            volumeLabel.setTextColor(
                    context.getResources().getColor(R.color.error_red));
        }

        if (snoozeShakingBox.isChecked() || dismissShakingBox.isChecked()) {
            shakingLabel.setTextColor(
                    context.getResources().getColor(R.color.dialog_text_color));
        } else {
            shakingLabel.setTextColor(
                    context.getResources().getColor(R.color.error_red));
        }

        if (snoozePowerBox.isChecked() || dismissPowerBox.isChecked()) {
            powerLabel.setTextColor(
                    context.getResources().getColor(R.color.dialog_text_color));
        } else {
            powerLabel.setTextColor(
                    context.getResources().getColor(R.color.error_red));
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        volumeLabel = view.findViewById(R.id.allowed_volume_header);
        shakingLabel = view.findViewById(R.id.allowed_shake_header);
        powerLabel = view.findViewById(R.id.allowed_power_header);

        dismissVolumeBox = view.findViewById(R.id.dismiss_with_volume_checkbox);
        // Each listener is attached after both boxes of its pair have their stored state. Loading
        // therefore fires no handler, and two stored true values both show as checked until the
        // user changes one.
        dismissVolumeBox.setChecked(prefs.getBoolean("dismissVolumeButtons", App.dismissByVolume));
        snoozeVolumeBox = view.findViewById(R.id.snooze_with_volume_checkbox);
        snoozeVolumeBox.setChecked(prefs.getBoolean("snoozeVolumeButtons", App.snoozeVolumeButtons));
        dismissVolumeBox.setOnCheckedChangeListener((button, isChecked) -> onDismissVolumeChanged(button, isChecked));
        snoozeVolumeBox.setOnCheckedChangeListener((button, isChecked) -> onSnoozeVolumeChanged(button, isChecked));

        dismissShakingBox = view.findViewById(R.id.dismiss_with_shaking_checkbox);
        dismissShakingBox.setChecked(prefs.getBoolean("dismissShaking", App.dismissShaking));
        snoozeShakingBox = view.findViewById(R.id.snooze_with_shaking_checkbox);
        snoozeShakingBox.setChecked(prefs.getBoolean("snoozeShaking", App.snoozeShaking));
        dismissShakingBox.setOnCheckedChangeListener((button, isChecked) -> onDismissShakingChanged(button, isChecked));
        snoozeShakingBox.setOnCheckedChangeListener((button, isChecked) -> onSnoozeShakingChanged(button, isChecked));

        dismissPowerBox = view.findViewById(R.id.dismiss_with_power_checkbox);
        dismissPowerBox.setChecked(prefs.getBoolean("dismissPowerButton", App.dismissPowerButton));
        snoozePowerBox = view.findViewById(R.id.snooze_with_power_checkbox);
        snoozePowerBox.setChecked(prefs.getBoolean("snoozePowerButton", App.snoozePowerButton));
        dismissPowerBox.setOnCheckedChangeListener((button, isChecked) -> onDismissPowerChanged(button, isChecked));
        snoozePowerBox.setOnCheckedChangeListener((button, isChecked) -> onSnoozePowerChanged(button, isChecked));

        // Colours the labels once for the loaded state, since no handler has run yet.
        updateLabelColors();
    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancel writes nothing; the next bind reloads the stored values.
        if (positiveResult) {
            SharedPreferences.Editor editor;
            if (prefs != null) {
                editor = prefs.edit();
                editor.putBoolean("snoozePowerButton", snoozePowerBox.isChecked());
                editor.putBoolean("dismissPowerButton", dismissPowerBox.isChecked());


                editor.putBoolean("snoozeVolumeButtons", snoozeVolumeBox.isChecked());
                editor.putBoolean("dismissVolumeButtons", dismissVolumeBox.isChecked());

                editor.putBoolean("snoozeShaking", snoozeShakingBox.isChecked());
                editor.putBoolean("dismissShaking", dismissShakingBox.isChecked());
                // All six booleans go out in one editor and are committed in the background with
                // apply().
                editor.apply();
            }
        }
    }
}
