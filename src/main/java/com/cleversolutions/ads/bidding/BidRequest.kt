/*
 * Gives a bidding unit what it may read: the Android context, the floor price and its string form,
 * the ad settings, the advertising ID and whether the user IP is valid. Each append method writes
 * one part of the body into the given JSONStringer and returns a JSONStringer, so the calls can be
 * chained while the unit builds its JSON object. The banner size may be null.
 */
package com.cleversolutions.ads.bidding

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import org.json.JSONStringer

/** The parts of an OpenRTB bid request, from which a bidding unit writes its bidder's body. */
interface BidRequest {
    val context: Context
    val floor: Double

    fun getFloorStr(): String
    fun getAdSettings(): AdsSettings
    fun getAdvertId(): String
    fun isValidUserIP(): Boolean
    fun appendAppInfo(source: JSONStringer): JSONStringer
    fun appendBanner(size: AdSize?, content: JSONStringer): JSONStringer
    fun appendBodyInfo(source: JSONStringer): JSONStringer
    fun appendDeviceInfo(source: JSONStringer): JSONStringer
    fun appendImpInfo(source: JSONStringer): JSONStringer
    fun appendRegsInfo(source: JSONStringer): JSONStringer
    fun appendScreenSize(source: JSONStringer): JSONStringer
    fun appendScreenSizeDP(source: JSONStringer): JSONStringer
    fun appendUserInfo(source: JSONStringer): JSONStringer
}
