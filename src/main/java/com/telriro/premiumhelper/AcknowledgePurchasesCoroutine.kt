/*
 * Hands the purchase list to the helper for acknowledgement and, only if the list has entries,
 * schedules the worker and registers totoFeature.
 */
package com.telriro.premiumhelper

internal class AcknowledgePurchasesCoroutine(
    private val helper: PremiumHelper,
    private val purchases: List<ActivePurchase>,
) {
    operator fun invoke() {
        // Runs even for an empty list; the empty check gates only the follow-up steps.
        helper.acknowledgePurchase(purchases)
        if (purchases.isNotEmpty()) {
            // Schedule acknowledgement of the purchases
            AcknowledgePurchaseWorker.schedule(helper.application)
            helper.totoFeature.register()
        }
    }
}
