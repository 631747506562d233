/*
 * Resolves ad consent once and hands the result to queued callbacks. Callers add a listener with
 * withListener, then call initialise. While a request is active, later calls only queue their
 * listeners. The consent status is cached in a static field, so once it is known, later calls
 * answer at once. An UNKNOWN status inside the EEA (or with unknown location) opens the consent
 * form. Every outcome (update, form closed, form error, failure) ends in
 * callAndDeleteAllListeners, which also ends the active request.
 */
package com.obrevo;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GdprHelper {
    private static final String PRIVACY_URL = "http://apps.example/privacy.html";

    private static final String PUBLISHER_ID = "pub-XXXXXXXXXXXXXXXX";
    /**
     * Cached across all calls; any value other than UNKNOWN lets initialise answer without a
     * network request.
     */
    private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    /**
     * Single shared instance, created on the first withListener call.
     */
    private static GdprHelper instance;

    private List<ConsentListener> consentListeners;
    /**
     * True while a consent request or form is active; it keeps initialise from starting a second
     * one.
     */
    private boolean isShowing = false;
    private ConsentForm consentForm;

    private GdprHelper() {
        consentListeners = new ArrayList<>();
    }

    public interface ConsentListener{
        void onReceived(boolean isRequestNonPersonalized);
    }

    private void addListener(ConsentListener consentListener) {
        consentListeners.add(consentListener);
    }

    /**
     * Listeners get true only for NON_PERSONALIZED; PERSONALIZED and a still-UNKNOWN status (for
     * example after a failed update) both give false.
     */
    private void callAndDeleteAllListeners(){
        for (ConsentListener consentListener : consentListeners) {
            consentListener.onReceived(consentStatus == ConsentStatus.NON_PERSONALIZED);
        }
        consentListeners.clear();
        // Clearing the flag here is what lets the next initialise call run again.
        isShowing = false;
    }

    public static GdprHelper withListener(ConsentListener listener) {
        if (instance == null) {
            instance = new GdprHelper();
        }

        instance.addListener(listener);
        return instance;
    }

    public void initialise(final Context context) {
        // A second call during an active request returns at once; its listener is already queued
        // and is called when the first request ends.
        if (isShowing) {
            return;
        } else {
            isShowing = true;
        }

        if (consentStatus != ConsentStatus.UNKNOWN) {
            callAndDeleteAllListeners();
            return;
        }

        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {PUBLISHER_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                consentStatus = status;
                boolean inEea = consentInformation.isRequestLocationInEeaOrUnknown();

                // Outside the EEA an UNKNOWN status is passed on as is and stays cached as
                // UNKNOWN, so the next initialise asks the server again.
                if (inEea && status == ConsentStatus.UNKNOWN) {
                    displayConsentForm(context);
                } else {
                    callAndDeleteAllListeners();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure the cached status is left unchanged, and listeners get false unless a
                // previous answer was NON_PERSONALIZED.
                callAndDeleteAllListeners();
            }
        });
    }

    private void displayConsentForm(Context context) {
        consentForm = new ConsentForm.Builder(context, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        try {
                            consentForm.show();
                        } catch (Throwable throwable) {
                            // If show() throws, listeners are still called so queued ad requests
                            // are not left waiting.
                            callAndDeleteAllListeners();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // the consent status is set when the form is closed
                        GdprHelper.consentStatus = consentStatus;
                        callAndDeleteAllListeners();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        callAndDeleteAllListeners();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Loading is asynchronous; the form appears from onConsentFormLoaded.
        consentForm.load();
    }

    /**
     * Returns null, after printing the stack trace, if the constant cannot be parsed as a URL.
     */
    private URL getPrivacyUrl() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(PRIVACY_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return privacyUrl;
    }
}
