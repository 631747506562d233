/*
 * Adapts an optional l_2 into an (Activity) -> Unit function that calls its b() and ignores the
 * activity.
 */
package com.telriro.premiumhelper

import android.app.Activity
import com.google.android.gms.ads.l_2

internal class ActivityClosedCallback(
    private val callback: l_2?,
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        callback?.b()
    }
}
