/*
 * Static entry points for contacting support: the email calls go to EmailUtils, and showSupport
 * forwards to the PremiumHelper singleton.
 */
package com.telriro.premiumhelper;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.telriro.premiumhelper.util.EmailUtils;

public final class SupportHelper {

    public static final class EmailHelper {
        public static void sendEmail(Activity activity, String email) {
            // Sends without a subject by passing null through to EmailUtils.
            sendEmailWithSubject(activity, email, null);
        }

        public static void sendEmailWithSubject(Activity activity, String email, String subject) {
            EmailUtils.sendEmail(activity, email, subject);
        }
    }

    public static final void showSupport(AppCompatActivity activity, int requestCode) {
        PremiumHelper premiumHelper = PremiumHelper.Companion.getInstance();
        premiumHelper.showSupport(activity, requestCode);
    }
}
