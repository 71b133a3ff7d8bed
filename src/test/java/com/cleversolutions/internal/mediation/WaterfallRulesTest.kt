/*
 * Drives the interstitial and rewarded waterfalls with named settings and test adapters, then
 * checks the walk summaries and unit reports in the CAS log. The tests cover priority order, the
 * cpm floor, missing or failing adapters, and the timeout lock-out.
 */
package com.cleversolutions.internal.mediation

import android.os.Looper
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.initialize
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WaterfallRulesTest {
    private fun logs() = ShadowLog.getLogsForTag("CAS").map { it.msg }

    /** The status of each unit at the end of each walk: see Waterfall.advancePriority. */
    private fun walks() = logs().filter { it.startsWith("Interstitial Waterfall:") }.map { it.substringAfter(':') }

    /**
     * Initializes with the given settings id, loads each given type, then idles so that the walks
     * run.
     */
    private fun load(settings: String, vararg types: AdType) = initialize(settings, *types).first.apply {
        types.forEach { load(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun debug() {
        // reportUnit logs only in debug mode, and these tests match its lines.
        CAS.settings.debugMode = true
    }

    @Test
    fun walksDownThePrioritiesThenFails() {
        val manager = load("priority", AdType.Interstitial)
        // Three walks are expected before the failure notice, which must be the last log line.
        assertEquals(listOf("?__", "??_", "???"), walks())
        assertFalse(manager.isReady(AdType.Interstitial))
        assertEquals("Interstitial ad failed to load", logs().last())
    }

    @Test
    fun skipsUnitsBelowTheLoadedCpm() {
        val manager = load("floor", AdType.Interstitial)
        assertTrue(logs().any { it.endsWith("[Demo] Skipped with floor 2.0") })
        assertEquals("_+", walks().last())
        assertTrue(manager.isReady(AdType.Interstitial))
    }

    @Test
    fun goesOnPastMissingAndFailedAdapters() {
        val manager = load("adapters", AdType.Interstitial, AdType.Rewarded)
        // Both units are reported with action 2, yet the walk goes on: Missing has no adapter
        // class (status 5), and Broken's init failed (status 1).
        assertTrue(logs().any { it.endsWith("[Missing] action 2 status 5 error Adapter not found") })
        assertTrue(logs().any { it.endsWith("[Broken] action 2 status 1 error No app id") })
        assertTrue(manager.isReady(AdType.Interstitial))
        assertTrue(manager.isReady(AdType.Rewarded))
    }

    @Test
    fun timesOutASilentAgentAndLocksItOut() {
        val manager = load("timeout", AdType.Interstitial)
        assertFalse(manager.isReady(AdType.Interstitial))
        // Advances the clock by the 30-second timeout, so BiddingRequestBase fails the silent
        // agent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BiddingRequestBase.TIMEOUT))
        assertEquals("T+", walks().last())
        assertTrue(manager.isReady(AdType.Interstitial))

        manager.load(AdType.Interstitial)
        shadowOf(Looper.getMainLooper()).idle()
        // The lock-out is 60 seconds and only 30 have passed, so the reload doesn't request Silent
        // again.
        assertEquals(1, logs().count { it.endsWith("[Silent] Begin request") })
    }
}
