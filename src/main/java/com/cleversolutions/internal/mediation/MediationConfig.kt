/*
 * Shared by all managers: the last received settings and a cache of adapter instances keyed by
 * network name, loaded by reflection.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.internal.AdsInternalConfig
import com.cleversolutions.internal.ManagerHolder

class MediationConfig {
	/** The settings that the last initialized manager received. */
	@JvmField
	var settings = AdsInternalConfig()
	private val adapters = HashMap<String, MediationAdapter>()

	fun testMode(): Boolean? = ManagerHolder.instance.current?.testMode

	fun isLogEnabled(): Boolean = CAS.settings.debugMode

	/** @return the app's adapter class `com.cleversolutions.adapters.<net>Adapter`, or null. */
	fun getAdapter(net: String): MediationAdapter? {
		adapters[net]?.let { return it }
		val adapter = try {
			// Example: net Demo loads com.cleversolutions.adapters.DemoAdapter through its
			// no-argument constructor, and later calls return the same instance.
			Class.forName("com.cleversolutions.adapters.${net}Adapter")
				.getDeclaredConstructor().newInstance() as MediationAdapter
		} catch (e: ClassNotFoundException) {
			// Only a missing class yields null, and nothing is cached, so the lookup runs again
			// next time; other reflection failures propagate.
			return null
		}
		adapters[net] = adapter
		return adapter
	}

	companion object {
		@JvmField
		val instance = MediationConfig()
	}
}
