package com.cleversolutions.ads.mediation

abstract class MediationUnit(info: MediationInfo) {
	var networkInfo: MediationInfo = info

	abstract val cpm: Double

	/**
	 * 0 idle or loaded, 1 agent not created, 2 loading, 3 failed, 4 timeout, 5 adapter not found,
	 * 6 create failed, 7 and 8 skipped, 8 asks for a retry.
	 */
	var statusCode = 0

	var error: String? = null
		private set

	val identifier: String
		get() = networkInfo.net

	fun setError(message: String?) {
		error = message
	}

	abstract fun getCreativeIdentifier(): String?

	abstract fun isRequestAllowed(): Boolean

	abstract fun isAdCached(): Boolean
}
