/*
 * Static checks that classify an Activity. isAdActivity tests its runtime type against three
 * ad-library activity classes. The intro and main checks compare its exact class with the classes
 * held in the app configuration of the PremiumHelper singleton.
 */
package com.telriro.premiumhelper;

import android.app.Activity;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;

import java.util.Objects;

public final class ActivityExtensionsKt {
    /**
     * A null activity matches none of the three ad activities and yields false.
     */
    public static final boolean isAdActivity(Activity activity) {
        return activity instanceof AdActivity || activity instanceof AppLovinFullscreenActivity
                || activity instanceof AudienceNetworkActivity;
    }

    /**
     * The exact runtime class is compared, so a subclass of the configured intro class gives
     * false. A null activity throws from getClass().
     */
    public static final boolean isIntroActivity(Activity activity) {
        return Objects.equals(activity.getClass(), PremiumHelper.Companion.getInstance().getConfiguration().getAppConfig().getIntroActivityClass());
    }

    public static final boolean isMainActivity(Activity activity) {
        return Objects.equals(activity.getClass(), PremiumHelper.Companion.getInstance().getConfiguration().getAppConfig().getMainActivityClass());
    }
}
