/*
 * Builds the fragments of an OpenRTB bid request as JSON for a bidding unit. Each append method
 * writes keys into the JSONStringer it receives and returns that same stringer, so calls chain.
 * Keys are written at the current level, so an object must already be open. Values come from
 * CAS.settings, CAS.targetingOptions, BidEnvironment.instance, MediationConfig, Android Build
 * constants and the display metrics of the given context. bidWithFloor is the path that stores a
 * floor and hands this request to the unit.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.os.Build

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidLogger
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.bidding.MessageFormatter
import com.cleversolutions.internal.mediation.BiddingRequestBase
import com.cleversolutions.internal.mediation.MediationConfig

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

import kotlin.math.roundToInt

import org.json.JSONStringer

class OpenRtbBidRequest(override val context: Context) : BiddingRequestBase(), BidRequest {
    /**
     * Starts at 0.0 and changes only through bidWithFloor, since the setter is private.
     */
    override var floor = 0.0
        private set

    /**
     * The floor is stored before prepare and unit.bid, so the request the unit builds reads the
     * new value; reversing the order would send the previous floor.
     */
    fun bidWithFloor(unit: BiddingUnit, floor: Double) {
        this.floor = floor
        prepare(unit)
        unit.bid(this)
    }

    override fun getFloorStr(): String {
        // English symbols force a dot as decimal separator on any device locale, and "#.##" keeps
        // at most two decimals without trailing zeros: 1.5 gives "1.5", 2.0 gives "2", and 0.125
        // gives "0.12" under DecimalFormat's default half-even rounding.
        val form = DecimalFormat(
            "#.##",
            DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        )
        return form.format(floor)
    }

    override fun getAdSettings(): AdsSettings {
        return CAS.settings
    }

    override fun getAdvertId(): String {
        return BidEnvironment.instance.advertId()
    }

    override fun isValidUserIP(): Boolean {
        // Only checks that the IP string is non-empty; its format is not inspected.
        return BidEnvironment.instance.userIP().isNotEmpty()
    }

    override fun appendAppInfo(source: JSONStringer): JSONStringer {
        val pck = context.applicationContext.packageName
        source.key("bundle").value(pck)
        source.key("storeurl").value("https://play.google.com/store/apps/details?id=$pck")
        source.key("privacypolicy").value(1L)
        val environment = BidEnvironment.instance
        if (environment.appName().isNotEmpty()) source.key("name").value(environment.appName())
        if (environment.appVersion().isNotEmpty()) source.key("ver").value(environment.appVersion())
        return source
    }

    override fun appendBanner(size: AdSize?, content: JSONStringer): JSONStringer {
        // Picks one of three fixed sizes by height alone, ignoring width: 250 or more gives
        // 300x250, 90 to 249 gives 728x90, below 90 gives 320x50. A 320x100 size therefore yields
        // 728x90. A null size writes nothing.
        if (size == null) return content
        if (size.height > 249) {
            content.key("w").value(300L) // medium rectangle
            content.key("h").value(250L)
        } else if (size.height > 89) {
            content.key("w").value(728L) // leaderboard
            content.key("h").value(90L)
        } else {
            content.key("w").value(320L) // standard banner
            content.key("h").value(50L)
        }
        return content
    }

    override fun appendBodyInfo(source: JSONStringer): JSONStringer {
        source.key("cur").array().value("USD").endArray()
        source.key("tmax").value(2000L)
        // The test key is written only when testMode() returns true; otherwise it is omitted.
        if (MediationConfig.instance.testMode() == true) source.key("test").value(1L)
        return source
    }

    override fun appendDeviceInfo(source: JSONStringer): JSONStringer {
        // Geo is closed by the endObject below, before the device keys that follow it. Location
        // keys appear only when a location is set and country only when non-empty, so geo can be
        // an empty object.
        source.key("geo").`object`()
        val location = CAS.targetingOptions.location
        if (location != null) {
            source.key("lat").value(location.latitude)
            source.key("lon").value(location.longitude)
            source.key("accuracy").value(location.accuracy)
            source.key("type").value(1L) // GPS
        }
        val environment = BidEnvironment.instance
        if (environment.userCountry().isNotEmpty()) {
            source.key("country").value(environment.userCountry())
        }
        source.endObject()
        source.key("ua").value(environment.userAgent())
        // Dnt is always 0, while lmt is 1 when limit ad tracking is on and 0 otherwise.
        source.key("dnt").value(0L)
        source.key("lmt").value(if (environment.isLimitAdTracking()) 1L else 0L)
        source.key("ip").value(environment.userIP())
        // Ifa is omitted rather than sent empty when no advertising id is available.
        if (environment.advertId().isNotEmpty()) source.key("ifa").value(environment.advertId())
        source.key("devicetype").value(environment.deviceType())
        source.key("make").value(Build.BRAND)
        source.key("model").value(Build.MODEL)
        source.key("os").value("Android")
        source.key("osv").value(Build.VERSION.RELEASE)
        source.key("language").value(Locale.getDefault().language)
        source.key("carrier").value(environment.carrier())
        source.key("connectiontype").value(environment.connectionType(context))
        // Writes w and h in physical pixels; appendScreenSizeDP gives the density-scaled values.
        appendScreenSize(source)
        return source
    }

    override fun appendImpInfo(source: JSONStringer): JSONStringer {
        // Uses the raw Double, unlike getFloorStr, which rounds to two decimals.
        source.key("bidfloor").value(floor)
        source.key("bidfloorcur").value("USD")
        source.key("secure").value(BidEnvironment.instance.secure())
        return source
    }

    override fun appendRegsInfo(source: JSONStringer): JSONStringer {
        val settings = CAS.settings
        // 1 - child-directed audience, 2 - not child-directed
        when (settings.taggedAudience) {
            1 -> source.key("coppa").value(1L)
            2 -> source.key("coppa").value(0L)
        }
        source.key("ext").`object`()
        // Gdpr is 1 for any non-zero userConsent, whether granted or denied.
        if (settings.userConsent != 0) {
            source.key("gdpr").value(1L)
        }
        // The key is written before the when picks a value, so the else branch guarantees a value
        // always follows and no dangling key is left.
        source.key("us_privacy")
        when (settings.ccpaStatus) {
            1 -> source.value("1YY-")
            2 -> source.value("1YN-")
            else -> source.value("1---")
        }
        source.endObject()
        return source
    }

    override fun appendScreenSize(source: JSONStringer): JSONStringer {
        val metrics = context.resources.displayMetrics
        source.key("w").value(metrics.widthPixels)
        source.key("h").value(metrics.heightPixels)
        return source
    }

    override fun appendScreenSizeDP(source: JSONStringer): JSONStringer {
        val metrics = context.resources.displayMetrics
        // Divides pixels by density and rounds to nearest: 1080 px at density 2.625 is 411.43,
        // giving 411.
        source.key("w").value((metrics.widthPixels / metrics.density).roundToInt())
        source.key("h").value((metrics.heightPixels / metrics.density).roundToInt())
        return source
    }

    override fun appendUserInfo(source: JSONStringer): JSONStringer {
        val targeting = CAS.targetingOptions
        // 1 - male, 2 - female
        if (targeting.gender == 1) {
            source.key("gender").value("M")
        } else if (targeting.gender == 2) {
            source.key("gender").value("F")
        }
        // Year of birth is the current calendar year minus age, so it may be one year off
        // depending on the birthday. A failure is logged and yob is skipped.
        if (targeting.age > 0) {
            try {
                val yearNow = Calendar.getInstance()[Calendar.YEAR]
                source.key("yob").value(yearNow - targeting.age)
            } catch (ex: Throwable) {
                BidLogger.logError(ex, MessageFormatter.format("Calculate User year of birth failed", ": "), "CAS", ex)
            }
        }
        source.key("ext").`object`()
        // Any userConsent other than 1 or 2 leaves the ext object empty.
        when (CAS.settings.userConsent) {
            2 -> source.key("consent").value(0L)
            1 -> source.key("consent").value(1L)
        }
        source.endObject()
        return source
    }
}
