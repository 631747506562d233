/*
 * Starts a purchase for an offer. Debug offers go to the helper's debug flow and return early;
 * other offers get sku details and launch the Play billing flow with the session user id. Any
 * exception is logged and emitted on purchaseEvents as a DEVELOPER_ERROR result instead of being
 * thrown.
 */
package com.telriro.premiumhelper

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult

internal suspend fun launchBillingFlowCoroutine(offer: Offer, helper: PremiumHelper, activity: Activity) {
    try {
        // Launch debug flow when debug offer is passed
        if (OfferUtils.isDebugOffer(offer)) {
            helper.launchDebugBillingFlowFor(activity, offer)
            return
        }

        // Fetch new sku details if necessary
        val billingClient = helper.billingWrapper.getBillingClient()
        // Sku details already on the offer are reused; only when they are null are they queried by
        // sku and type, and a failure there lands in the catch.
        val skuDetails =
            offer.skuDetails ?: helper.querySkuDetailsByIdFor(
                billingClient,
                offer.sku,
                offer.skuType
            )

        // Launch billing flow
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId(helper.sessionHelper.getUserId())
            .build()
        helper.logger.info("Launching billing flow for offer: $offer")
        billingClient.launchBillingFlow(activity, billingFlowParams)
    } catch (e: Exception) {
        helper.logger.error(e)

        // Report error
        val result = BillingResult.newBuilder()
            .setDebugMessage(e.message ?: "")
            .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
            .build()
        // Collectors get a failed result whose debug message is the exception message.
        helper.purchaseEvents.emit(PurchaseResult(result))
    }
}
