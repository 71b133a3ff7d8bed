/*
 * What an agent asks of its owner: the context, the ad type and an optional banner size.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType

interface AdFormatProvider {
	fun getContext(): Context

	fun getAdType(): AdType

	fun getAdSize(): AdSize?
}
