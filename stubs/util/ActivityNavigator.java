/*
 * Stand-in for the ad, billing and rate SDK's navigation facade (the SDK is not served and is
 * not rebuilt). Interstitial, rate and navigation hooks show nothing; billing answers unpaid.
 */
package util;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void init() {
    }

    /** No purchase is ever made here, so the user is never premium. */
    public static boolean isPremium() {
        return false;
    }

    /** Completes no purchase. */
    public static void purchase(Activity activity, String source) {
    }

    /** No exit ad stands in the way, so back is always allowed. */
    public static boolean canGoBack(Activity activity) {
        return true;
    }

    public static void handleResult(Activity activity, int delayMillis) {
    }

    public static void onNavigate(Activity activity) {
    }

    public static void navigateBack(Activity activity) {
    }

    public static void onEnterScreen(Activity activity) {
    }

    public static void onLeaveScreen(Activity activity) {
    }

    public static void ignoreNextResume() {
    }

    public static void prepareLaunch() {
    }

    public static void onWallpaperHidden() {
    }

    public static void showRateUs(FragmentManager fragmentManager) {
    }
}
