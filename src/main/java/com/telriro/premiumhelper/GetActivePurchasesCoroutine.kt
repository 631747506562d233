/*
 * Queries in-app and subscription purchases in parallel on the given scope and merges them. It
 * then records whether any exist, starts acknowledgement without waiting for it, and returns the
 * merged list.
 */
package com.telriro.premiumhelper

import com.android.billingclient.api.c_2
import com.telriro.premiumhelper.util.Outcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

private class GetActivePurchasesCoroutine(private val helper: PremiumHelper, private val params: c_2) {
    suspend operator fun invoke(scope: CoroutineScope): Outcome.Success<List<ActivePurchase>> {
        val inAppPurchases = scope.async { InAppPurchasesCoroutine(helper, params).invoke() }
        val subsPurchases = scope.async { SubsPurchasesCoroutine(helper, params).invoke() }
        // In-app entries come first; for example, 1 in-app plus 2 subs gives 3 entries and sets
        // the flag to true.
        val purchases: List<ActivePurchase> = inAppPurchases.await() + subsPurchases.await()
        helper.userState.setHasActivePurchases(purchases.isNotEmpty())

        // Launched rather than awaited, so the result returns while acknowledgement may still be
        // running.
        scope.launch(Dispatchers.Default) { AcknowledgePurchasesCoroutine(helper, purchases).invoke() }

        helper.log.info("Purchases: $purchases")
        return Outcome.Success(purchases)
    }
}
