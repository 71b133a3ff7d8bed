/*
 * The app's handle per ad type: load starts loading, and isReady reports a loaded ad.
 */
package com.cleversolutions.ads

interface MediationManager {
    fun load(type: AdType)

    fun isReady(type: AdType): Boolean
}
