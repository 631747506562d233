package com.telriro.premiumhelper

/**
 * Bound to one sku, so every stored offer is cached under that key.
 */
internal class OfferResultCallback(val helper: PremiumHelper, val sku: String){
        // log the offer and cache it by sku
        fun storeOffer(offer: Offer) {
            helper.log.info("Offer: $offer")
            helper.offerCache.put(sku, offer)
        }
}
