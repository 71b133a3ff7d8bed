// Stand-in for an ad network's adapter, which the app would bring: it initializes when asked and
// fills every request, all through CASHandler posts.
package com.cleversolutions.adapters

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler

class DemoAdapter : MediationAdapter() {
	override fun initMain() {
		CASHandler.post { onInitialized(null) }
	}

	override fun initBanner(info: MediationInfo, size: AdSize): MediationAgent = DemoAgent(info)

	override fun initInterstitial(info: MediationInfo): MediationAgent = DemoAgent(info)

	override fun initRewarded(info: MediationInfo): MediationAgent = DemoAgent(info)
}

class DemoAgent(info: MediationInfo) : MediationAgent(info) {
	private var loaded = false

	override fun requestAd() {
		CASHandler.post {
			loaded = true
			onRequestSuccess()
		}
	}

	override fun disposeAd() {
		loaded = false
	}

	override fun isAdCached(): Boolean = loaded

	override fun getCreativeIdentifier(): String? = null
}
