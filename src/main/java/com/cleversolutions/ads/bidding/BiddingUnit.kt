/*
 * A mediation unit that also answers bid requests through bid.
 */
package com.cleversolutions.ads.bidding

import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationUnit

abstract class BiddingUnit(info: MediationInfo) : MediationUnit(info) {
    abstract fun bid(request: BidRequest)
}
