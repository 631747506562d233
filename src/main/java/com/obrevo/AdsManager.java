/*
 * Loads AdMob banner and interstitial ads, always after GdprHelper reports the user's consent.
 * Each request first registers a callback with GdprHelper and then starts consent resolution. When
 * consent resolves, the callback builds the request, adding the non-personalized flag if needed.
 * Interstitials go through a static throttle shared by all callers, so only one is started per
 * four minutes.
 */
package com.obrevo;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

import live.wallpaper.phone.battery.info.R;

public class AdsManager {

    /**
     * Minimum gap between interstitial attempts in milliseconds: 240,000 ms is four minutes.
     */
    private static final long INTERSTITIAL_INTERVAL = 240_000;
    /**
     * Wall-clock time of the last interstitial attempt; it starts at 0, so the first call always
     * passes the check.
     */
    private static long lastInterstitialTime;

    public static void showBanner(final Context context, final AdView adView) {
        try {
            // The lambda runs only once GdprHelper calls its listeners; if a consent request is
            // already in flight, it is queued and runs when that request finishes.
            GdprHelper.withListener(isRequestNonPersonalized -> {
                AdRequest.Builder builder = new AdRequest.Builder();
                Bundle extras = null;
                if (isRequestNonPersonalized) {
                    extras = new Bundle();
                    // AdMob treats "npa" = "1" as a request for non-personalized ads.
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                adView.loadAd(builder.build());
            }).initialise(context);
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
    }

    public static void showInterstitial(final Context context) {
        long now = Calendar.getInstance().getTimeInMillis();

        // Example: a call at t = 100,000 ms after a previous attempt at t = 0 is skipped; a call
        // at t = 250,000 ms loads an ad and moves the mark.
        if (now - lastInterstitialTime > INTERSTITIAL_INTERVAL) {
            loadAndShowInterstitial(context);
            // The mark is set when loading starts, not when an ad shows, so a failed load still
            // blocks the next four minutes.
            lastInterstitialTime = now;
        }
    }

    public static void loadAndShowInterstitial(final Context context) {
        try {
            GdprHelper.withListener(isRequestNonPersonalized -> {
                final InterstitialAd mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The interstitial is shown as soon as it loads, so the user sees it
                        // without another call.
                        mInterstitialAd.show();
                    }
                };
                mInterstitialAd.setAdListener(adListener);

                AdRequest.Builder builder = new AdRequest.Builder();
                Bundle extras = null;
                if (isRequestNonPersonalized) {
                    extras = new Bundle();
                    extras.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                mInterstitialAd.loadAd(builder.build());
            }).initialise(context);
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
    }
}
