/*
 * Initializes analytics with the configured ANALYTICS_KEY and debug flag, then sets its country
 * from the session helper.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.Configuration

internal class InitializeConfigCoroutine(val helper: PremiumHelper) {
    suspend operator fun invoke(){
        helper.analytics.initialize(
            helper.application,
            helper.configuration.getString(Configuration.ANALYTICS_KEY),
            helper.configuration.isDebugMode()
        )
        // Sequential, so the country is set only after initialize has returned.
        helper.analytics.setCountry(helper.sessionHelper.fetchCountry())
    }
}
