/*
 * Finishes the activity when the rate flow ends: always after in-app review, otherwise only if
 * exitHelper.handleExit returns true.
 */
package com.telriro.premiumhelper

import android.app.Activity
import com.telriro.premiumhelper.ui.rate.RateHelper

class ReviewFlowCallback internal constructor(
    private val activity: Activity,
    private val helper: PremiumHelper
) : RateHelper.OnRateFlowCompleteListener {
    /**
     * The completed flag is ignored; only the kind of UI shown decides.
     */
    override fun onRateFlowComplete(reviewUiShown: RateHelper.RateUi, completed: Boolean) {
        when (reviewUiShown) {
            RateHelper.RateUi.IN_APP_REVIEW -> activity.finish()
            else -> if (helper.exitHelper.handleExit(activity)) {
                activity.finish()
            }
        }
    }
}
