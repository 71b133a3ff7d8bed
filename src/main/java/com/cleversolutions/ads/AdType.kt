/*
 * Ad formats, each with a bit flag: Banner 1, Interstitial 2, Rewarded 4.
 */
package com.cleversolutions.ads

enum class AdType {
    Banner, Interstitial, Rewarded;

    fun toFlag(): Int = 1 shl ordinal
}
