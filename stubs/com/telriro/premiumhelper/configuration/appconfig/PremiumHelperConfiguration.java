/*
 * Stand-in for the premium SDK's configuration (shrunk builder names kept as the caller writes
 * them); the SDK is not served and is not rebuilt. It keeps what it is given.
 */
package com.telriro.premiumhelper.configuration.appconfig;

import android.app.Activity;

import com.telriro.ads.config.AdManagerConfiguration;

import java.util.HashMap;
import java.util.Map;

public final class PremiumHelperConfiguration {

    public final Class<? extends Activity> mainActivityClass;
    public final Map<String, Object> values;

    private PremiumHelperConfiguration(Class<? extends Activity> mainActivityClass, Map<String, Object> values) {
        this.mainActivityClass = mainActivityClass;
        this.values = values;
    }

    /** The builder; the flag given to it is kept as is. */
    public static final class a_2 {
        private final Map<String, Object> values = new HashMap<>();
        private Class<? extends Activity> mainActivityClass;

        public a_2(boolean flag) {
            values.put("flag", flag);
        }

        private a_2 put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        /** The activity the splash screen opens. */
        public a_2 g(Class<? extends Activity> mainActivity) {
            mainActivityClass = mainActivity;
            return this;
        }

        public a_2 v(int mainLayout) {
            return put("main_layout", mainLayout);
        }

        public a_2 l(int premiumLayout) {
            return put("premium_layout", premiumLayout);
        }

        public a_2 k(int specialOfferLayout) {
            return put("special_offer_layout", specialOfferLayout);
        }

        public a_2 f(String sku) {
            return put("sku", sku);
        }

        public a_2 j(ea.g_2.b validation) {
            return put("validation", validation);
        }

        public a_2 a(AdManagerConfiguration adConfiguration) {
            return put("ad_configuration", adConfiguration);
        }

        public a_2 u(boolean value) {
            return put("u", value);
        }

        public a_2 h(boolean value) {
            return put("h", value);
        }

        public a_2 x(boolean value) {
            return put("x", value);
        }

        public a_2 q(long value) {
            return put("q", value);
        }

        public a_2 n(long value) {
            return put("n", value);
        }

        public a_2 w(String termsLink) {
            return put("terms_link", termsLink);
        }

        public a_2 i(String privacyLink) {
            return put("privacy_link", privacyLink);
        }

        public a_2 t(boolean value) {
            return put("t", value);
        }

        public PremiumHelperConfiguration e() {
            return new PremiumHelperConfiguration(mainActivityClass, values);
        }
    }
}
