/*
 * Queries the helper for purchases of type "inapp", using the given c_2 params.
 */
package com.telriro.premiumhelper

import com.android.billingclient.api.c_2

internal class InAppPurchasesCoroutine(private val helper: PremiumHelper, private val params: c_2){
    suspend operator fun invoke() = helper.queryPurchases(params, "inapp")
}
