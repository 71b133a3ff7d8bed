/*
 * Holds configuration values as public JVM fields, grouped by the inline headers: basic app data,
 * user country and IP, privacy values, per-format settings arrays with matching float arrays,
 * timing values and mediation providers with per-network identifiers. Every field is mutable with
 * a default, so a fresh instance is usable before any values are assigned.
 */
package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.MediationProvider

class AdsInternalConfig {

    @Transient
    @JvmField
    var actual = false

    // Basic
    @JvmField
    var sdkVersion = 0
    @JvmField
    var appName: String? = null

    // Country
    @JvmField
    var userCountry: String? = null
    @JvmField
    var userIP: String? = null

    // UserPrivacy
    @JvmField
    var consentFlow = 1
    @JvmField
    var privacy: String? = null
    @JvmField
    var privacyPref = 0

    // Settings
    @JvmField
    var allow_endless = -1
    /**
     * These start as zero-length arrays, not null, so readers can iterate them safely before
     * values are assigned.
     */
    @JvmField
    var Banner = IntArray(0)
    @JvmField
    var Interstitial = IntArray(0)
    @JvmField
    var Rewarded = IntArray(0)
    @JvmField
    var bEcpm = FloatArray(0)
    @JvmField
    var iEcpm = FloatArray(0)
    @JvmField
    var rEcpm = FloatArray(0)
    @JvmField
    var banner_refresh = -1
    @JvmField
    var inter_delay = -1
    @JvmField
    var collectAnalytics = 4
    @JvmField
    var cancelNetLvl = 0
    @JvmField
    var waterfallName: String? = null

    // Mediation
    @JvmField
    var providers: Array<MediationProvider> = arrayOf()
    @JvmField
    var admob_app_id: String? = null
    @JvmField
    var admob_app_open_ad: String? = null
    @JvmField
    var applovin_app_id: String? = null
    @JvmField
    var ironsource_app_id: String? = null
    @JvmField
    var Location: String? = null
    @JvmField
    var revenueCommission = -1
}
