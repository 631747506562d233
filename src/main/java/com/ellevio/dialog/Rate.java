/*
 * Offers the rating dialog only when a connection is available and the "Show_rate" preference is
 * still false; in every other case, including any exception, it finishes the calling activity
 * instead.
 */
package com.ellevio.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Rate {
    public static void Show(final Activity context) {
        try {
            if (Utils.isConnectionAvailable(context)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isShow = sp.getBoolean("Show_rate", false);
                // RateApp sets "Show_rate" to true on "good" or "not good", so once either is
                // chosen this branch no longer runs.
                if (isShow == false) {
                    RateApp rateDialog = new RateApp(context, context.getString(R.string.email_feedback), context.getString(R.string.Title_email));
                    rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    rateDialog.show();
                } else {
                    context.finish();
                }
            } else {
                context.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            context.finish();
        }
    }
}
