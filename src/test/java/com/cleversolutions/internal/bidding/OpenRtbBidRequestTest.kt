/*
 * Checks the JSON body that a DemoBidder writes from an OpenRtbBidRequest: the test parses
 * bidder.body and looks up each OpenRTB part. The tests expect bidWithFloor to set the bidder to
 * status 2, clear its error and give it the floor as its cpm. CAS.settings and
 * CAS.targetingOptions are shared, so each test sets the values it relies on.
 */
package com.cleversolutions.internal.bidding

import android.location.Location
import com.cleversolutions.adapters.DemoBidder
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.initialize
import com.cleversolutions.internal.mediation.MediationProvider
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OpenRtbBidRequestTest {
    private val request = OpenRtbBidRequest(RuntimeEnvironment.getApplication())

    /**
     * Bids at floor 1.0 for network Demo with the given banner size, which may be null, and
     * returns the parsed body.
     */
    private fun bid(size: AdSize?): JSONObject {
        val bidder = DemoBidder(MediationProvider("Demo"), size)
        request.bidWithFloor(bidder, 1.0)
        return JSONObject(bidder.body)
    }

    private fun settings(consent: Int, audience: Int, ccpa: Int) = CAS.settings.apply {
        userConsent = consent
        taggedAudience = audience
        ccpaStatus = ccpa
    }

    @Before
    fun initializeManager() {
        initialize("demo")
    }

    @Test
    fun bidderGetsTheRequestParts() {
        // Consent accepted, child-directed and opted out: the test expects coppa 1, gdpr 1,
        // consent 1 and us_privacy 1YY-.
        settings(1, 1, 1)
        CAS.targetingOptions.apply {
            gender = 2
            age = 30
            location = Location("gps").apply {
                latitude = 52.5
                longitude = 13.4
            }
        }
        val bidder = DemoBidder(MediationProvider("Demo"), AdSize(320, 100))
        // An earlier error is set so the test can see bidWithFloor clear it.
        bidder.setError("earlier")
        request.bidWithFloor(bidder, 1.5)
        assertEquals(2, bidder.statusCode)
        assertNull(bidder.error)
        assertEquals(1.5, bidder.cpm, 0.0)
        assertEquals("1.5", request.getFloorStr())

        val body = JSONObject(bidder.body)
        val imp = body.getJSONArray("imp").getJSONObject(0)
        assertEquals(1.5, imp.getDouble("bidfloor"), 0.0)
        // A requested 320x100 comes back as 728x90.
        assertEquals("728x90", imp.getJSONObject("banner").run { "${getInt("w")}x${getInt("h")}" })
        val regs = body.getJSONObject("regs")
        assertEquals(1, regs.getInt("coppa"))
        assertEquals(1, regs.getJSONObject("ext").getInt("gdpr"))
        assertEquals("1YY-", regs.getJSONObject("ext").getString("us_privacy"))
        val user = body.getJSONObject("user")
        assertEquals(1, user.getJSONObject("ext").getInt("consent"))
        assertEquals("F", user.getString("gender"))
        // Age 30 becomes a birth year, counted back from the current year.
        assertEquals(Calendar.getInstance()[Calendar.YEAR] - 30, user.getInt("yob"))
        val device = body.getJSONObject("device")
        assertEquals(52.5, device.getJSONObject("geo").getDouble("lat"), 0.0)
        assertEquals(13.4, device.getJSONObject("geo").getDouble("lon"), 0.0)
        assertEquals("US", device.getJSONObject("geo").getString("country"))
        assertEquals("127.0.0.1", device.getString("ip"))
        // Expected to be 1; the helper builds managers with withTestAdMode(true).
        assertEquals(1, body.getInt("test"))
    }

    @Test
    fun bannerSizeFollowsTheHeight() {
        // Width 320 stays the same in every case, so only the height decides the expected size.
        for ((height, expected) in listOf(50 to "320x50", 90 to "728x90", 250 to "300x250")) {
            val banner = bid(AdSize(320, height)).getJSONArray("imp").getJSONObject(0).getJSONObject("banner")
            assertEquals(expected, "${banner.getInt("w")}x${banner.getInt("h")}")
        }
    }

    @Test
    fun undefinedSettingsAndNoLocation() {
        settings(0, 0, 0)
        // Cleared because targeting options persist between tests, and the first test sets a
        // location.
        CAS.targetingOptions.location = null
        val body = bid(null)
        val regs = body.getJSONObject("regs")
        assertFalse(regs.has("coppa"))
        assertFalse(regs.getJSONObject("ext").has("gdpr"))
        assertEquals("1---", regs.getJSONObject("ext").getString("us_privacy"))
        // With consent undefined, the user ext object is present but empty.
        assertEquals(0, body.getJSONObject("user").getJSONObject("ext").length())
        val geo = body.getJSONObject("device").getJSONObject("geo")
        assertFalse(geo.has("lat"))
        // The country is still sent without a location.
        assertEquals("US", geo.getString("country"))
    }
}
