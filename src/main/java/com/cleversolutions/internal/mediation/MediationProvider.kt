package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationInfo

/** A network of the mediation settings. */
class MediationProvider(override val net: String = "", override val lvl: Int = 0) : MediationInfo
