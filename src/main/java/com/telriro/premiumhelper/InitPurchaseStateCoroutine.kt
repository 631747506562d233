/*
 * Registers process lifecycle callbacks on the helper, then connects its billing wrapper.
 */
package com.telriro.premiumhelper

private class InitPurchaseStateCoroutine(private val helper: PremiumHelper) {
    operator fun invoke() {
        helper.registerProcessLifecycleCallbacks()
        helper.billingWrapper.connect()
    }
}
