package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdSize

/** Base of a network adapter. */
abstract class MediationAdapter {
	/** 0 ready, 1 not initialized, 2 initializing, 3 failed. */
	var state = 1
		private set

	var errorMessage: String? = null
		private set

	private val listeners = ArrayList<MediationInitListener>()

	fun initialize(listener: MediationInitListener) {
		if (listener !in listeners) listeners += listener
		if (state == 1) {
			state = 2
			initMain()
		}
	}

	/** Starts the network, which answers with [onInitialized]. */
	protected abstract fun initMain()

	/** [error] is null when the network is ready. */
	protected fun onInitialized(error: String?) {
		state = if (error == null) 0 else 3
		errorMessage = error
		val waiting = listeners.toList()
		listeners.clear()
		for (listener in waiting) listener.onMediationInitialized(this)
	}

	abstract fun initBanner(info: MediationInfo, size: AdSize): MediationAgent

	abstract fun initInterstitial(info: MediationInfo): MediationAgent

	abstract fun initRewarded(info: MediationInfo): MediationAgent
}
