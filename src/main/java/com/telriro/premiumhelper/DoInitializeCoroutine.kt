/*
 * Runs config setup and ad setup concurrently in one coroutineScope and suspends until both have
 * finished.
 */
package com.telriro.premiumhelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private class DoInitializeCoroutine(val helper: PremiumHelper) {

    suspend operator fun invoke() = coroutineScope {
        val initConfig = async { InitializeConfigCoroutine(helper).invoke() }
        // Ads run on Dispatchers.Default while config keeps the caller's dispatcher; if either
        // fails, coroutineScope cancels the other and rethrows.
        val initAds = async(Dispatchers.Default) { InitializeAdsCoroutine(helper).invoke() }

        listOf(initConfig, initAds).awaitAll()
    }
}
