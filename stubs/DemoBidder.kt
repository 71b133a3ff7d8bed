// Stand-in for a network's bidder: writes one OpenRTB request object from the request's parts
// and bids the request's floor.
package com.cleversolutions.adapters

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONStringer

class DemoBidder(info: MediationInfo, private val size: AdSize?) : BiddingUnit(info) {
    override var cpm = 0.0
        private set

    /** The OpenRTB body of the last bid. */
    var body = ""
        private set

    override fun bid(request: BidRequest) {
        val json = JSONStringer().`object`()
        json.key("imp").array().`object`()
        request.appendImpInfo(json).key("banner").`object`()
        request.appendBanner(size, json).endObject().endObject().endArray()
        request.appendAppInfo(json.key("app").`object`()).endObject()
        request.appendDeviceInfo(json.key("device").`object`()).endObject()
        request.appendUserInfo(json.key("user").`object`()).endObject()
        request.appendRegsInfo(json.key("regs").`object`()).endObject()
        body = request.appendBodyInfo(json).endObject().toString()
        cpm = request.floor
    }

    override fun getCreativeIdentifier(): String? = null

    override fun isRequestAllowed() = true

    override fun isAdCached() = false
}
