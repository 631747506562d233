/*
 * Initializes interstitial ads with the application and debug flag, returning initAds's result.
 */
package com.telriro.premiumhelper

internal class InitializeAdsCoroutine(val helper: PremiumHelper) {
    suspend operator fun invoke() =
        helper.interstitialAds.initAds(
            helper.application,
            helper.configuration.isDebugMode()
        )
}
