/*
 * Forwards the app's foreground entry to totoFeature.
 */
package com.telriro.premiumhelper

internal suspend fun onEnterForegroundCoroutine(helper: PremiumHelper) {
    helper.totoFeature.onEnterForeground()
}
