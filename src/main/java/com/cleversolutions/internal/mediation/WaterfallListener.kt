/*
 * Receives an agent's load outcome and unit logs; MediationAgent.log passes verbose false instead
 * of this default of true.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationUnit

interface WaterfallListener {
	fun onLoaded(agent: MediationAgent)

	fun onFailedToLoad(agent: MediationAgent)

	fun onUnitRejected(unit: MediationUnit)

	fun logUnit(message: String, unit: MediationUnit, verbose: Boolean = true)

	fun logWarning(message: String, unit: MediationUnit)
}
