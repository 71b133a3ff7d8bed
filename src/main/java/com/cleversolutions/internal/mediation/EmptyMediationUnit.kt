/*
 * A placeholder unit that carries only a CPM; it starts at status code 1, which makes
 * Waterfall.run call initUnit for it. It has no creative, never allows a request and never holds a
 * cached ad.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationUnit

class EmptyMediationUnit(info: MediationInfo, override val cpm: Double) :
	MediationUnit(info) {
	init {
		statusCode = 1
	}

	override fun getCreativeIdentifier(): String? = null

	override fun isRequestAllowed(): Boolean = false

	override fun isAdCached(): Boolean = false
}
