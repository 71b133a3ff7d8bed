/*
 * TestAdapter finishes initialization on a later main-thread pass with a fixed error or with
 * success. With answers true it hands out a DemoAgent; otherwise its agents do nothing in
 * requestAd and never report a cached ad. BrokenAdapter fails init with No app id. SilentAdapter
 * initializes, but its agents stay quiet until BiddingRequestBase times them out.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler

/** Adapters for the cases that DemoAdapter can't show: each net name is used by one test only. */
open class TestAdapter(private val initError: String?, private val answers: Boolean) : MediationAdapter() {
	override fun initMain() {
		CASHandler.post { onInitialized(initError) }
	}

	/**
	 * Banner and rewarded reuse the interstitial agent.
	 */
	override fun initBanner(info: MediationInfo, size: AdSize) = initInterstitial(info)

	override fun initInterstitial(info: MediationInfo): MediationAgent =
		if (answers) DemoAgent(info) else object : MediationAgent(info) {
			override fun requestAd() {}
			override fun disposeAd() {}
			override fun isAdCached() = false
			override fun getCreativeIdentifier(): String? = null
		}

	override fun initRewarded(info: MediationInfo) = initInterstitial(info)
}

class BrokenAdapter : TestAdapter("No app id", true)

class SilentAdapter : TestAdapter(null, false)
