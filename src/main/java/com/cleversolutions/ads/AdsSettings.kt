package com.cleversolutions.ads

interface AdsSettings {
    /** 0 undefined, 1 accepted, 2 denied. */
    var userConsent: Int

    /** 0 undefined, 1 child-directed, 2 not child-directed. */
    var taggedAudience: Int

    /** 0 undefined, 1 opted out, 2 not opted out. */
    var ccpaStatus: Int

    var debugMode: Boolean
}
