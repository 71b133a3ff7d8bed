/*
 * Process-wide slot for the current manager: current may be null, while manager() throws
 * IllegalStateException until one is set.
 */
package com.cleversolutions.internal

class ManagerHolder {
    /** The last initialized manager. */
    @JvmField
    var current: CASMediationManager? = null

    fun manager(): CASMediationManager =
        current ?: throw IllegalStateException("Initialize a MediationManager with CAS.buildManager() first")

    companion object {
        @JvmField
        val instance = ManagerHolder()
    }
}
