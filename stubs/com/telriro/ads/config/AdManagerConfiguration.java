/*
 * Stand-in for the ad SDK's configuration (the SDK is not served and is not rebuilt): it only
 * keeps the ad unit ids it is given.
 */
package com.telriro.ads.config;

import java.util.HashMap;
import java.util.Map;

public final class AdManagerConfiguration {

    public final Map<String, String> adUnits;

    private AdManagerConfiguration(Map<String, String> adUnits) {
        this.adUnits = adUnits;
    }

    public static final class Builder {
        private final Map<String, String> adUnits = new HashMap<>();

        public Builder bannerAd(String id) {
            adUnits.put("banner", id);
            return this;
        }

        public Builder interstitialAd(String id) {
            adUnits.put("interstitial", id);
            return this;
        }

        public Builder rewardedAd(String id) {
            adUnits.put("rewarded", id);
            return this;
        }

        public Builder nativeAd(String id) {
            adUnits.put("native", id);
            return this;
        }

        public Builder exitNativeAd(String id) {
            adUnits.put("exit_native", id);
            return this;
        }

        public Builder exitBannerAd(String id) {
            adUnits.put("exit_banner", id);
            return this;
        }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration(adUnits);
        }
    }
}
