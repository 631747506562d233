/*
 * Shows a borderless, full-width rating dialog with three choices. Each choice dismisses the
 * dialog and finishes the owning activity. "Good" and "not good" set the "Show_rate" preference
 * that Rate.Show checks, so the dialog stops appearing. "Later" leaves it unset, so the dialog is
 * offered again next time.
 */
package com.ellevio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

public class RateApp extends Dialog {

    /**
     * Activity that owns the dialog; it supplies the preferences and is finished when any button
     * is pressed.
     */
    final Activity mContext;
    /**
     * Feedback address and title passed in by Rate.Show; onCreate does not read them.
     */
    final String mEmail;
    final String mTitleEmail;


    public RateApp(final Activity context, String feedbackEmail, String titleEmail) {
        super(context);
        this.mContext = context;
        this.mEmail = feedbackEmail;
        this.mTitleEmail = titleEmail;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the window rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(back);

        setContentView(R.layout.dialog_rate_app);
        // Set after setContentView so the dialog spans the screen width instead of wrapping the
        // layout's width.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        // Initialize recursos
        TextView yes = (TextView) findViewById(R.id.btn_good);
        TextView no = (TextView) findViewById(R.id.btn_not_good);
        TextView later = (TextView) findViewById(R.id.btn_late);

        // Listeners
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Writing "Show_rate" = true stops Rate.Show from showing this dialog again;
                // apply() writes to disk in the background.
                SharedPreferences isRate = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor saveRate = isRate.edit();
                saveRate.putBoolean("Show_rate", true);
                saveRate.apply();

                // Opens the rating flow through Utils, then thanks the user before closing.
                Utils.RateApp(mContext);
                Utils.ShowToastLong(mContext, mContext.getString(R.string.thanks_for_rate_review));
                dismiss();
                mContext.finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences isRate = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor saveRate = isRate.edit();
                saveRate.putBoolean("Show_rate", true);
                saveRate.apply();

                dismiss();
                mContext.finish();
            }
        });
        // Nothing is saved here, so Rate.Show will offer the dialog again on its next call.
        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                mContext.finish();
            }
        });
    }
}
