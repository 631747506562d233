package com.telriro.premiumhelper

import com.android.billingclient.api.c_2

internal class SubsPurchasesCoroutine(private val helper: PremiumHelper, private val params: c_2){
    /**
     * This is the same as InAppPurchasesCoroutine but queries with the "subs" type string.
     */
    suspend operator fun invoke() = helper.queryPurchases(params, "subs")
}
