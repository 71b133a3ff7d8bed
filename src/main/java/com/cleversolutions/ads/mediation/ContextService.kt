/*
 * Supplies a Context on demand; the builder wraps an activity or an application in one.
 */
package com.cleversolutions.ads.mediation

import android.content.Context

fun interface ContextService {
	fun getContext(): Context
}
