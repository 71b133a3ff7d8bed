/*
 * Plain holder of the settings, starting with all codes 0 (undefined) and debug off.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdsSettings

class DefaultAdsSettings : AdsSettings {
    override var userConsent = 0
    override var taggedAudience = 0
    override var ccpaStatus = 0
    override var debugMode = false
}
