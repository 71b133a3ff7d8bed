/*
 * Checks the validator's log lines before and after the app gets its permissions and a manager
 * exists, reading them from ShadowLog under the CAS tag.
 */
package com.cleversolutions.internal

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.initialize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class IntegrationValidatorTest {
    private fun validate(): List<String> {
        ShadowLog.clear()
        CAS.validateIntegration(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Idling runs any work posted to the main looper before the logs are read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowLog.getLogsForTag("CAS").map { it.msg }
    }

    @Test
    fun logsWhatTheAppLacks() {
        // Only the permission lines are compared, since the later lines depend on whether a
        // manager exists.
        assertEquals(
            listOf("Permission android.permission.INTERNET: missing", "Permission android.permission.ACCESS_NETWORK_STATE: missing"),
            validate().take(2)
        )

        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // With no types given, the manager enables all of them. The expected lines show the demo
        // settings listing Demo and Missing, with only a Demo adapter class found.
        initialize("demo")
        assertEquals(
            listOf(
                "Permission android.permission.INTERNET: OK",
                "Permission android.permission.ACCESS_NETWORK_STATE: OK",
                "MediationManager: initialized",
                "Demo adapter: found",
                "Missing adapter: not found"
            ),
            validate()
        )
    }
}
