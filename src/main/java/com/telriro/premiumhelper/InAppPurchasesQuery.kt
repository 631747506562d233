/*
 * Queries current in-app (INAPP) purchases through the helper's shared purchase query.
 */
package com.telriro.premiumhelper

import com.android.billingclient.api.BillingClient

internal suspend fun inAppPurchasesQuery(helper: PremiumHelper, client: BillingClient): List<ActivePurchase> =
    helper.queryPurchasesFor(client, BillingClient.SkuType.INAPP)
