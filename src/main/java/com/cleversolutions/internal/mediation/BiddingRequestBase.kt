/*
 * Tracks at most one pending agent. start arms a 30-second timer on the main thread and cancel
 * disarms it. If the timer fires, run fails the agent with status 4 and locks it out for 60
 * seconds.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationUnit
import com.cleversolutions.basement.CASHandler

/** Requests a unit; as the Waterfall's load timer, fails an agent that doesn't answer in time. */
open class BiddingRequestBase : Runnable {
	private var pending: MediationAgent? = null

	protected fun prepare(unit: MediationUnit) {
		unit.statusCode = 2
		unit.setError(null)
	}

	fun start(agent: MediationAgent) {
		prepare(agent)
		pending = agent
		// The timer is armed before requestAd, so an agent that answers inside requestAd can still
		// cancel it.
		CASHandler.postDelayed(this, TIMEOUT)
		agent.requestAd()
	}

	fun isPending(agent: MediationAgent): Boolean = pending === agent

	fun cancel() {
		pending = null
		CASHandler.remove(this)
	}

	override fun run() {
		val agent = pending ?: return
		agent.setError("Timeout")
		agent.onRequestFailed(LOCK_OUT, 4)
		agent.loadListener?.onFailedToLoad(agent)
	}

	companion object {
		const val TIMEOUT = 30000L
		const val LOCK_OUT = 60000L
	}
}
