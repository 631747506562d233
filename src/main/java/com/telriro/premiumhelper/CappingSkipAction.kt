/*
 * Passes c() an a built from -2, "CAPPING_SKIP" and "CAPPING"; does nothing when callback is null.
 */
package com.telriro.premiumhelper

import com.google.android.gms.ads.l_2

private class CappingSkipAction(private val callback: l_2?) {
    fun notifyCappingSkip() {
        callback?.c(com.google.android.gms.ads.a(-2, "CAPPING_SKIP", "CAPPING"))
    }
}
