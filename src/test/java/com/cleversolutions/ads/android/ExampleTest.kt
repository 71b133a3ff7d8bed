/*
 * Starts SettingsServer and builds test-mode managers under Robolectric through the shared
 * initialize helper, which waits for the completion listener. Two tests check a full interstitial
 * load and a failed settings request.
 */
package com.cleversolutions.ads.android

import android.os.Looper
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.stubs.SettingsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Builds a manager against the settings stand-in and waits for its listener: the error, or null. */
fun initialize(id: String, vararg types: AdType): Pair<MediationManager, String?> {
    SettingsServer.start()
    // Wrapped in an array so that a null error, meaning success, differs from no answer yet.
    var answer: Array<String?>? = null
    val manager = CAS.buildManager()
        .withCasId(id)
        .withTestAdMode(true)
        .withAdTypes(*types)
        .withCompletionListener { error -> answer = arrayOf(error) }
        .initialize(RuntimeEnvironment.getApplication())
    val deadline = System.currentTimeMillis() + 10000
    // The settings arrive on a background thread and are posted to the main looper, which
    // Robolectric runs only when idled, so the loop polls every 10 ms for up to 10 seconds.
    while (answer == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertNotNull("the listener answers", answer)
    return manager to answer!![0]
}

@RunWith(RobolectricTestRunner::class)
class ExampleTest {
    @Test
    fun initializesAndLoadsAnInterstitial() {
        ShadowLog.stream = System.out
        CAS.settings.debugMode = true
        val (manager, error) = initialize("demo", AdType.Interstitial)
        assertNull(error)
        assertSame(manager, CAS.manager)

        manager.load(AdType.Interstitial)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(manager.isReady(AdType.Interstitial))
        assertFalse(ShadowLog.getLogsForTag("CAS").any { it.msg == "Interstitial ad failed to load" })
        // Banner wasn't enabled, so no controller exists for it.
        assertFalse(manager.isReady(AdType.Banner))
    }

    @Test
    fun unknownIdFails() {
        val (_, error) = initialize("unknown")
        // The settings request for this id ends in HTTP 404, and that message reaches the listener
        // unchanged.
        assertEquals("Settings request failed: HTTP 404", error)
    }
}
