/*
 * Walks an ordered array of mediation units for one ad type and requests one agent at a time,
 * reporting to the WaterfallController. startWaterfall sets the index to 0 and posts run. Each
 * pass of run skips units below the current priority or under the controller's floor CPM, and
 * turns status-1 units into agents through their adapter. It then starts one timed request and
 * returns. The load callbacks either resume the walk or end it. When the array is used up,
 * advancePriority lowers the priority and restarts, and at priority 0 it notifies ready or failed.
 * agentsByNetwork allows at most one requesting agent per network name.
 */
package com.cleversolutions.internal.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.LogFormat
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInitListener
import com.cleversolutions.ads.mediation.MediationUnit
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.StateMessages

internal class Waterfall(
	private val type: AdType,
	private val units: Array<MediationUnit>,
	private var priority: Int,
	private val controller: WaterfallController
) : Runnable, MediationInitListener, WaterfallListener, AdFormatProvider {
	/**
	 * Maps a network name to the agent now requesting for it; an entry is removed only by that
	 * same agent.
	 */
	private val agentsByNetwork = LinkedHashMap<String, MediationAgent>()
	/**
	 * An index equal to units.size marks the walk as finished (see isFinished); startWaterfall
	 * sets it to 0 to begin a walk.
	 */
	private var index = units.size
	private val timer = BiddingRequestBase()

	private fun getWaterfallName(): String = controller.name + " Waterfall"

	private fun resetIndex() {
		index = units.size
	}

	override fun getContext(): Context = controller.getContext()

	/**
	 * Only the failure of the pending agent moves the walk on. Run resumes at the current index,
	 * which was not advanced when that request started.
	 */
	override fun onFailedToLoad(agent: MediationAgent) {
		unregisterAgent(agent)
		if (timer.isPending(agent)) {
			timer.cancel()
			run()
		}
	}

	/**
	 * A load during a walk ends the walk early: the index jumps to the end, and advancePriority
	 * either restarts at lower priority or settles the result. A load after the walk only notifies
	 * ready.
	 */
	override fun onLoaded(agent: MediationAgent) {
		unregisterAgent(agent)
		if (timer.isPending(agent)) {
			timer.cancel()
		}
		controller.updateCpm(agent.cpm)
		if (index < units.size) {
			resetIndex()
			advancePriority()
		} else {
			controller.notifyReady()
		}
	}

	override fun onMediationInitialized(wrapper: MediationAdapter) {
		run()
	}

	override fun run() {
		// When validateOrPost returns false, this pass is logged as postponed and does nothing.
		if (!CASHandler.validateOrPost(this)) {
			if (MediationConfig.instance.isLogEnabled()) {
				Log.println(Log.VERBOSE, "CAS", LogFormat.format(
					getWaterfallName(), " [", "", "] ", "Request was postponed."))
			}
			return
		}

		while (index < units.size) {
			val unit = units[index]
			// Skip if unit lower than requested priority
			if (unit.networkInfo.lvl < priority) {
				index++
				continue
			}
			// Skip Unit if cpm lower than Floor level
			val floor = controller.getFloorCpm()
			// Falling under the floor ends the whole walk, not just this unit: resetIndex makes
			// the loop exit to advancePriority. For example, with floor 2.0, a unit at 1.5 stops
			// the walk.
			if (floor > 0.0 && unit.cpm < floor) {
				logUnit("Skipped with floor $floor", unit, false)
				resetIndex()
				continue
			}
			// A false result means the adapter is still initializing; onMediationInitialized calls
			// run again later.
			if (unit.statusCode == 1 && !initUnit(index)) return
			// The unit may have been replaced with a created agent
			val agent = units[index]
			if (agent is MediationAgent) {
				// Status 2 stops this pass without advancing the index.
				if (agent.statusCode == 2) return
				if (agent.isRequestAllowed()) {
					var success = false
					try {
						// An agent that still has a content listener is rejected rather than
						// requested.
						if (agent.contentListener != null) {
							agent.setError("Agent still visible")
						} else if (agent.isAdCached()) {
							agent.onRequestSuccess()
							success = true
						} else {
							val network = agent.networkInfo.net
							val registered = agentsByNetwork[network]
							// A second agent of the same network is rejected while another one is
							// registered, so the walk moves past it.
							if (registered != null && registered != agent) {
								agent.setError("Another is already processed")
							} else {
								agent.log("Begin request", true)
								agentsByNetwork[network] = agent
								// The pass ends here; the walk continues from onLoaded or
								// onFailedToLoad.
								timer.start(agent)
								success = true
							}
						}
					} catch (e: Throwable) {
						Log.e("CAS", getWaterfallName() + " Request: " + e.javaClass.name, e)
						agent.setError(e.toString())
						// Any exception marks the agent failed, disposes its ad and drops its
						// registration, and then the walk moves to the next unit.
						agent.onRequestFailed(120000L, 3)
						agent.safeDisposeAd()
						unregisterAgent(agent)
					} finally {
						// This runs on success too, so the controller gets a report for every
						// request attempt.
						onUnitRejected(agent)
					}
					if (success) return
				}
			}
			index++
		}
		advancePriority()
	}

	override fun getAdType(): AdType = type

	override fun getAdSize(): AdSize? = controller.getAdSize()

	/**
	 * Cancels the pending request and detaches every agent from this waterfall, leaving it
	 * finished; the agents stay in the array.
	 */
	fun dispose() {
		timer.cancel()
		for (agent in units) {
			if (agent is MediationAgent) {
				agent.safeDisposeAd()
				agent.setLoadListener(null)
				agent.setManager(null)
			}
		}
		resetIndex()
	}

	/**
	 * Returns the first cached agent in array order, skipping any that may not show while the
	 * network is disconnected.
	 */
	fun getReadyAgent(): MediationAgent? {
		val connected = CASHandler.isNetworkConnected()
		for (unit in units) {
			if (unit is MediationAgent) {
				if (unit.isAdCached()) {
					if (!connected && !unit.isShowWithoutNetwork()) {
						unit.log("Ready but show are not allowed without network connection")
						continue
					}
					return unit
				}
			}
		}
		return null
	}

	fun getUnits(): Array<MediationUnit> = units

	fun isFinished(): Boolean = index >= units.size

	/**
	 * Returns the first lower CPM in array order, not the highest one. Agents with status 3 are
	 * ignored, and other units count only with a positive CPM. For example, with cpm 2.0 and units
	 * [3.0, 1.5, 1.0], the result is 1.5; with no match it is 0.0.
	 */
	fun findCpmBelow(cpm: Double): Double {
		for (unit in units) {
			if (unit is MediationAgent) {
				if (unit.statusCode != 3) {
					if (unit.cpm < cpm) return unit.cpm
				}
			} else {
				val rev = unit.cpm
				if (rev > 0.0 && rev < cpm) return rev
			}
		}
		return 0.0
	}

	/**
	 * A walk already in progress is not restarted; only the ready agent's CPM is pushed to the
	 * given controller. Both branches post run.
	 */
	fun startWaterfall(controller: WaterfallController) {
		if (index >= units.size) {
			index = 0
			if (MediationConfig.instance.isLogEnabled()) {
				Log.println(Log.VERBOSE, "CAS", LogFormat.format(
					getWaterfallName(), " [", "", "] ", "Begin request with priority $priority"))
			}
		} else {
			val agent = getReadyAgent()
			if (agent != null) controller.updateCpm(agent.cpm)
		}
		CASHandler.post(this)
	}

	/**
	 * Returns true when the walk may go on with this slot and false when it must wait for adapter
	 * initialization. The finally block reports whatever now sits in the slot, including a newly
	 * created agent.
	 */
	private fun initUnit(index: Int): Boolean {
		val unit = units[index]
		try {
			val network = MediationConfig.instance.getAdapter(unit.networkInfo.net)
			if (network == null) {
				unit.setError("Adapter not found")
				unit.statusCode = 5
				return true
			} else {
				when (network.state) {
					0 -> {
						val agent = when (type.toFlag()) {
							// A null ad size throws here; the broad catch below records it as
							// status 6.
							1 -> network.initBanner(unit.networkInfo, controller.getAdSize()!!)
							2 -> network.initInterstitial(unit.networkInfo)
							4 -> network.initRewarded(unit.networkInfo)
							else -> TODO()
						}
						agent.setLoadListener(this)
						agent.log("Agent created", true)
						// The new agent takes over the unit's CPM and network info and replaces it
						// in the array.
						agent.initManager(this, unit.cpm, unit.networkInfo)
						units[index] = agent
						return true
					}
					1, 2 -> {
						// Start the adapter initialization and wait for it
						unit.setError("Initializing")
						network.initialize(this)
						return false
					}
					else -> {
						unit.setError(network.errorMessage ?: StateMessages.describe(network.state))
						return true
					}
				}
			}
		} catch (e: ActivityNotFoundException) {
			logUnit("Init Agent delayed: $e", unit)
			unit.setError("Wait of Activity")
			// Status 1 keeps the unit eligible, so a later pass tries to create it again.
			unit.statusCode = 1
			return true
		} catch (e: Throwable) {
			logUnit("Create failed: " + e.localizedMessage, unit)
			unit.setError(e.localizedMessage ?: "")
			unit.statusCode = 6
			return true
		} finally {
			onUnitRejected(units[index])
		}
	}

	private fun unregisterAgent(agent: MediationAgent) {
		// An entry is removed only when it belongs to this agent, so a late callback cannot clear
		// another agent's registration.
		if (agentsByNetwork.isNotEmpty()) {
			val registered = agentsByNetwork[agent.networkInfo.net]
			if (registered == agent) {
				agentsByNetwork -= agent.networkInfo.net
			}
		}
	}

	override fun onUnitRejected(unit: MediationUnit) {
		controller.reportUnit(unit, 2)
		// Status 8 also asks the controller to retry later.
		if (unit.statusCode == 8) {
			controller.retryLater()
		}
	}

	override fun logUnit(message: String, unit: MediationUnit, verbose: Boolean) {
		if (MediationConfig.instance.isLogEnabled()) {
			Log.println(if (verbose) Log.VERBOSE else Log.DEBUG, "CAS", LogFormat.format(
				getWaterfallName(), " [", unit.identifier, "] ", message))
		}
	}

	override fun logWarning(message: String, unit: MediationUnit) {
		Log.println(Log.WARN, "CAS", LogFormat.format(
			getWaterfallName(), " [", unit.identifier, "] ", message))
	}

	private fun advancePriority() {
		val debug = MediationConfig.instance.isLogEnabled()
		if (debug && units.isNotEmpty()) {
			Log.v("CAS", buildString {
				append(controller.name).append(" Waterfall:")
				for (unit in units) {
					// The debug line holds one symbol per unit, in array order.
					val char: Char = when (unit.statusCode) {
						0 -> if (unit.isAdCached()) '+' else '*'
						1, 6 -> '_'
						2 -> '~'
						3 -> '-'
						4 -> 'T'
						7, 8 -> '>'
						else -> '?'
					}
					append(char)
				}
			})
		}

		// Priority counts down to 0. Starting at 2 gives walks at 2, 1 and 0, then notifyFailed
		// unless an agent is ready.
		if (priority > 0) {
			priority--
			if (getReadyAgent() != null) {
				// Announce waiting Agent that Ad Ready
				controller.notifyReady()
			}
			// Implement next request with new priority
			startWaterfall(controller)
		} else if (getReadyAgent() != null) {
			controller.notifyReady()
		} else {
			controller.notifyFailed()
		}
	}

	/**
	 * Rebuilds the agent's slot through initUnit; with a ready adapter, this puts a fresh agent in
	 * place of the released one.
	 */
	fun releaseAgent(agent: MediationAgent) {
		val index = units.indexOf(agent)
		if (index < 0) {
			logWarning("Try Free detached agent from waterfall", agent)
		} else {
			initUnit(index)
		}
	}
}
