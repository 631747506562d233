/*
 * Suspends on the helper's queryOffer for one sku and returns the resulting Offer.
 */
package com.telriro.premiumhelper

private class GetOfferCoroutine(val helper: PremiumHelper, val sku: String) {
    suspend operator fun invoke(): Offer {
        val offer = helper.queryOffer(sku)
        return offer
    }
}
