/*
 * initManager binds an agent to its format provider and fixes its cpm and network info, and
 * subclasses start loading in requestAd. Outcomes go through the load listener: onRequestSuccess
 * sets status 0 and reports the agent loaded, while onRequestFailed only records the status and a
 * lock-out time that isRequestAllowed checks.
 */
package com.cleversolutions.ads.mediation

import android.os.SystemClock
import android.util.Log
import com.cleversolutions.internal.mediation.AdFormatProvider
import com.cleversolutions.internal.mediation.WaterfallListener

/** A network's agent of one ad slot. */
abstract class MediationAgent(info: MediationInfo) : MediationUnit(info) {
	final override var cpm = 0.0
		private set

	var manager: AdFormatProvider? = null
		private set

	var loadListener: WaterfallListener? = null
		private set

	val contentListener: Any? = null

	private var lockedUntil = 0L

	fun initManager(manager: AdFormatProvider, cpm: Double, info: MediationInfo) {
		this.manager = manager
		this.cpm = cpm
		networkInfo = info
	}

	fun setManager(manager: AdFormatProvider?) {
		this.manager = manager
	}

	fun setLoadListener(listener: WaterfallListener?) {
		loadListener = listener
	}

	fun log(message: String, verbose: Boolean = false) {
		loadListener?.logUnit(message, this, verbose)
	}

	open fun isShowWithoutNetwork(): Boolean = false

	/**
	 * Uses time since boot, which wall-clock changes don't move; with lockedUntil still 0 a
	 * request is allowed.
	 */
	override fun isRequestAllowed(): Boolean = SystemClock.elapsedRealtime() >= lockedUntil

	fun onRequestSuccess() {
		statusCode = 0
		loadListener?.onLoaded(this)
	}

	/** Records the status and locks requests out for [delay] ms; the caller reports the failure. */
	fun onRequestFailed(delay: Long, status: Int) {
		statusCode = status
		// Example: a delay of 60000 at elapsed time 5000 blocks requests until 65000.
		lockedUntil = SystemClock.elapsedRealtime() + delay
	}

	fun safeDisposeAd() {
		try {
			disposeAd()
		} catch (e: Throwable) {
			Log.e("CAS", "$identifier dispose failed", e)
		}
	}

	abstract fun requestAd()

	abstract fun disposeAd()
}
