package com.cleversolutions.ads

fun interface InitializationListener {
    /** Called on the main thread: null when the manager is ready, else why it failed. */
    fun onInitialization(error: String?)
}
