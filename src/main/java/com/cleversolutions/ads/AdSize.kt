package com.cleversolutions.ads

/** Size of a banner in dp. */
class AdSize(@JvmField val width: Int, @JvmField val height: Int)
