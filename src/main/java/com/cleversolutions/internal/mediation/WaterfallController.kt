/*
 * Owns one ad type's Waterfall and passes itself to it: load starts a walk, and updateCpm records
 * the loaded ad's cpm. The notify and report methods write to Logcat under the CAS tag.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationUnit
import com.cleversolutions.basement.CASHandler

/** One ad type's side of the manager. */
internal class WaterfallController(
	private val context: Context,
	private val type: AdType,
	units: Array<MediationUnit>
) {
	val name = type.name
	private var cpm = 0.0
	/**
	 * The Waterfall gets the highest unit level, or 0 when there are no units: levels 0, 2 and 1
	 * give 2.
	 */
	val waterfall = Waterfall(type, units, units.maxOfOrNull { it.networkInfo.lvl } ?: 0, this)

	fun getContext(): Context = context

	fun load() {
		waterfall.startWaterfall(this)
	}

	fun updateCpm(cpm: Double) {
		this.cpm = cpm
	}

	/** The cpm of the loaded ad. */
	fun getFloorCpm(): Double = cpm

	fun getAdSize(): AdSize? = if (type == AdType.Banner) AdSize(320, 50) else null

	fun notifyReady() {
		Log.i("CAS", "$name ad is ready")
	}

	fun notifyFailed() {
		Log.w("CAS", "$name ad failed to load")
	}

	fun reportUnit(unit: MediationUnit, action: Int) {
		// Silent unless CAS.settings.debugMode is on.
		if (MediationConfig.instance.isLogEnabled()) {
			Log.d("CAS", "$name [${unit.identifier}] action $action status ${unit.statusCode} error ${unit.error}")
		}
	}

	fun retryLater() {
		CASHandler.postDelayed({ load() }, RETRY_DELAY)
	}

	companion object {
		const val RETRY_DELAY = 10000L
	}
}
