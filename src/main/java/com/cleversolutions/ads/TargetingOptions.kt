/*
 * User targeting data: gender and age codes, with 0 as unknown, and an optional location.
 */
package com.cleversolutions.ads

import android.location.Location

class TargetingOptions {
    /** 0 unknown, 1 male, 2 female. */
    var gender = 0

    /** 0 unknown. */
    var age = 0

    var location: Location? = null
}
