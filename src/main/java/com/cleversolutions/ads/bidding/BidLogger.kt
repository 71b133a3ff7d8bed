/*
 * Logs a bid error: the message with the error appended, plus the cause's stack trace.
 */
package com.cleversolutions.ads.bidding

import android.util.Log

object BidLogger {
    @JvmStatic
    fun logError(error: Throwable, message: String, tag: String, cause: Throwable?) {
        Log.e(tag, message + error, cause)
    }
}
