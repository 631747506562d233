/*
 * Subclasses l_2 and forwards a(), c() and e() to an optional wrapped l_2, adding analytics and
 * capping updates. On e(), it registers an ActivityClosedCallback with ActivityUtils for this
 * activity's class.
 */
package com.telriro.premiumhelper

import android.app.Activity
import com.telriro.premiumhelper.AdManager
import com.google.android.gms.ads.l_2
import com.telriro.premiumhelper.util.ActivityUtils

class InterstitialAdCallback internal constructor(
    private val callback: l_2?,
    private val helper: PremiumHelper,
    private val activity: Activity,
) : l_2() {

    override fun a() {
        helper.analytics.onAdClick(AdManager.AdType.INTERSTITIAL)
        callback?.a()
    }

    override fun c(adError: com.google.android.gms.ads.a?) {
        // A null error becomes a(-1, "", "undefined"), so the wrapped c() never receives null.
        callback?.c(adError ?: com.google.android.gms.ads.a(-1, "", "undefined"))
    }

    override fun e() {
        helper.interstitialCapping.update()
        helper.analytics.onAdShown(AdManager.AdType.INTERSTITIAL)
        callback?.e()

        /**
         * Calls b() on the callback once the activity of this class
         * is reported to the registered callback
         */
        val closeCallback = ActivityClosedCallback(callback)
        ActivityUtils.registerActivityCallback(helper.application,
            activity::class.java,
            closeCallback
        )
    }
}
