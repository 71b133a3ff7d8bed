/*
 * Gives the bidding package the name MessageFormatter for LogFormat.
 */
package com.cleversolutions.ads.bidding

typealias MessageFormatter = com.cleversolutions.ads.mediation.LogFormat
