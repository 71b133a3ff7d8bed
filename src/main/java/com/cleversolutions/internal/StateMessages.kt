/*
 * Names MediationAdapter's state codes; any code other than 0, 1 or 2 reads as failed.
 */
package com.cleversolutions.internal

object StateMessages {
    @JvmStatic
    fun describe(state: Int): String = when (state) {
        0 -> "Ready"
        1 -> "Not initialized"
        2 -> "Initializing"
        else -> "Initialization failed"
    }
}
