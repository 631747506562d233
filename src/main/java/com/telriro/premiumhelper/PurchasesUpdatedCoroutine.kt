/*
 * Turns a purchase update into a PurchaseResult on purchaseEvents. Only an OK response with a
 * non-null, non-empty list is processed; any other case emits just the raw result.
 */
package com.telriro.premiumhelper

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

internal suspend fun purchasesUpdatedCoroutine(
    result: BillingResult,
    purchases: List<Purchase>?,
    helper: PremiumHelper
) {
    if (result.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
        val analyticsPurchases = helper.handlePurchaseUpdateFor(purchases)

        helper.handlePurchasesUpdate(analyticsPurchases)

        // Acknowledge purchases
        if (analyticsPurchases.isNotEmpty()) {
            // Only when processing yields purchases is totoFeature marked purchased and
            // acknowledgement left to a scheduled worker.
            helper.totoFeature.setPurchased(true)

            // Schedule acknowledgement worker
            AcknowledgePurchaseWorker.AcknowledgeScheduler.schedule(helper.application)
        }

        // report success
        helper.purchaseEvents.emit(PurchaseResult(result, analyticsPurchases))
    } else {
        // report failure
        helper.purchaseEvents.emit(PurchaseResult(result))
    }
}
