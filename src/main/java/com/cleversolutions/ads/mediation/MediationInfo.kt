package com.cleversolutions.ads.mediation

interface MediationInfo {
	/** Network name. */
	val net: String

	/** Priority level. */
	val lvl: Int
}
